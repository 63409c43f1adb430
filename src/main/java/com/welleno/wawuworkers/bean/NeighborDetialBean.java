/*
 * Groups a neighbor detail response into three parts on top of BeanBase: the detail object, its
 * list of comments and its list of praisers, each set and read through plain accessors.
 */
package com.welleno.wawuworkers.bean;

import java.util.List;

public class NeighborDetialBean extends BeanBase {

  private static final long serialVersionUID = -9080203942367032152L;

  private NeighborDetialInfoBean neighDetail;
  private List<CommentBean> commentlist;
  private List<PraiserBean> praiselist;
  public NeighborDetialInfoBean getNeighDetail() {
    return neighDetail;
  }


  public void setNeighDetail(NeighborDetialInfoBean neighDetail) {
    this.neighDetail = neighDetail;
  }




  public List<CommentBean> getCommentlist() {
    return commentlist;
  }




  public void setCommentlist(List<CommentBean> commentlist) {
    this.commentlist = commentlist;
  }




  public List<PraiserBean> getPraiselist() {
    return praiselist;
  }




  public void setPraiselist(List<PraiserBean> praiselist) {
    this.praiselist = praiselist;
  }

}
