/*
 * Pairs a list of NeighborDetialInfoBean entries with a UserInfoBean through plain accessors,
 * extending BeanBase and declaring its own serialVersionUID.
 */
package com.welleno.wawuworkers.bean;

import java.util.List;

public class UserHomePagerBean extends BeanBase {

    /**
     * Fixed value, so serialized forms of this class stay compatible as long as it is unchanged.
     */
    private static final long serialVersionUID = -3675542111545596953L;
    private List<NeighborDetialInfoBean> list;
    private UserInfoBean userInfo;

    public List<NeighborDetialInfoBean> getList() {
        return list;
    }

    public void setList(List<NeighborDetialInfoBean> list) {
        this.list = list;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

}
