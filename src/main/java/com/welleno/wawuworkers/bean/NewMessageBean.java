/*
 * Carries one message list of untyped Object entries on top of BeanBase, through a plain getter
 * and setter.
 */
package com.welleno.wawuworkers.bean;

import java.util.List;

public class NewMessageBean extends BeanBase {

  private static final long serialVersionUID = 7747003687064699287L;
  
  private List<Object> msglist;

  public List<Object> getMsglist() {
    return msglist;
  }

  public void setMsglist(List<Object> msglist) {
    this.msglist = msglist;
  }


}
