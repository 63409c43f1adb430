/*
 * Serializable model of one renovation order: customer, site address, contract sums and payment
 * flags, stage and day counters, assigned staff as both User objects and ids, and the current
 * day's work details. Most members are plain accessors, but some setters also derive other fields:
 * the four address setters rebuild addressStr, setPic3d refills pics and setNowType overwrites
 * nowStep. getWorkContents turns the work, receipt and material fields into a fresh list of
 * WorkContent entries, and it needs workDate to be set first. getCityUserPushToken and
 * getStandards create an empty list on first access instead of returning null.
 */
package com.welleno.wawuworkers.bean;

import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.util.DateUtils;
import com.welleno.wawuworkers.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Project implements Serializable {

    /**
     * Fixed serial version; changing it stops earlier serialized instances from deserializing into
     * this class.
     */
    private static final long serialVersionUID = -1981710870987225021L;

    /**
     * Order id; getWorkContents also copies it into the receipt entry as that entry's order id.
     */
    private int id;// id
    // 工单信息
    private String compactNum;// 合同编号
    private int userId;// 客户id
    private String userName;// 客户名
    private String userPhone;// 客户电话
    private BigDecimal square;// 平方数
    private BigDecimal money;// 总造价即合同金额
    private String nowStep;// 当前阶段
    private String remark;// 进度备注
    private String projectName;// 获取工地名
    /**
     * itemType and itemState are copied into the receipt entry that getWorkContents builds.
     */
    private int itemType;//水电类型
    private int itemState;// 水电状态
    /**
     * Non-empty text becomes the type 1 entry in getWorkContents.
     */
    private String nowContent;
    /**
     * Non-empty text becomes the type 0 entry, which is listed before the nowContent entry.
     */
    private String workContent;
    /**
     * Text of the type 3 material entry, which is added only when orderManId is non-zero.
     */
    private String materialName;
    private int dayIndex;
    /**
     * A value of zero makes getWorkContents add a type 2 receipt entry whose text is receiptStr;
     * zero is also the default for an unset int.
     */
    private int receiptDay;
    private String receiptStr;
    /**
     * A non-zero value turns on the type 3 material entry; orderMaterialId is copied into that
     * entry too but does not decide whether it appears.
     */
    private int orderManId;
    private int orderMaterialId;
    private int orderWorkDayId;

    private int totalDayIndex;//总共有多少个施工天数

    private int itemDayNum;// 水电天数
    private int sumDayNum;// 总天数
    private int nowType;// 当前阶段
    private BigDecimal wantMoney;// 意向金
    private BigDecimal firstMoney;// 首期款
    private BigDecimal countMoney;// 合同额
    private BigDecimal lastMoney;// 尾款
    private String userPushToken;
    private String areaTitle;
    private int areaId;

    /**
     * Boxed so that an unset style stays null; getDesignTypeStr maps null to an empty string
     * instead of looking it up.
     */
    private Integer designType;// 风格
    private int isWeek;// 是否配送周末
    private String provice;// 省
    private String city;// 市
    private String area;// 区
    private String address;// 详细地址
    private String pic2d;// 户型图
    private String pic3d;// 效果图(多个图以逗号拼接)
    private int state;// 工程状态
    private int dayNum;// 施工天数
    /**
     * Payment flags are stored as ints and only pass through their accessors; no method of this
     * class reads them.
     */
    private int isPayWantMoney;// 意向金是否交
    private int isPayFirstMoney;// 首期款是否交
    private int isPayCountMoney;// 合同额是否交
    private int isPayLastMoney;// 尾款是否交
    private String workTime;// 开工时间
    private String createTime;// 签约时间
    private String endTime;// 竣工时间
    private String startTime;// 开工时间
    private String overTime;// 结束时间
    private int type;
    private String realPic;
    private int dayState;
    /**
     * May stay null until getCityUserPushToken creates it.
     */
    private List<String> cityUserPushToken;

    // -----------------------------------------------------------------------------------------
    // 关联对象
    private User executive;// 项目经理
    private User design;// 设计师
    private User receipter;// 签单员
    private User waterGroup;// 水工组
    private User mudGroup;// 泥工组
    private User paintGroup;// 油漆组
    /**
     * These lists feed the name getters at the end of the class; a null list there yields an empty
     * string.
     */
    private List<User> mudWorkers;// 泥工组员
    private List<User> paintWorkers;// 油漆组员
    private List<User> waterWorkers;// 水工组员
    // -----------------------------------------------------------------------------------------

    private List<Object> days;// 施工日志
    private List<Object> items;
    /**
     * Filled by setPic3d from the comma-separated pic3d or replaced by setPics; whichever of the
     * two runs later decides the content.
     */
    private List<String> pics;
    // -----------------------------------------------------------------------------------------
    private String waterWorker;// 水工组员id集合
    private String mudWorker;// 泥工组员id集合
    private String paintWorker;// 油漆组员id集合
    private String picIndex;
    /**
     * Compared as text with the current date in getWorkContents, which throws NullPointerException
     * if this is still null at that point.
     */
    private String workDate;
    /**
     * Built by the address setters once all four parts pass StringUtils.isNotEmpty; setAddressStr
     * can still overwrite it directly.
     */
    private String addressStr;
    private String content;
    /**
     * Null until getStandards or setStandards supplies a list.
     */
    private List<Object> standards;

    /**
     * Reused backing list: getWorkContents empties and refills it on each call, so entries added
     * from outside are lost on the next read.
     */
    private List<WorkContent> workContents = new ArrayList<>();

    public int getTotalDayIndex() {
        return totalDayIndex;
    }

    public void setTotalDayIndex(int totalDayIndex) {
        this.totalDayIndex = totalDayIndex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompactNum() {
        return compactNum;
    }

    public void setCompactNum(String compactNum) {
        this.compactNum = compactNum;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public BigDecimal getSquare() {
        return square;
    }

    public void setSquare(BigDecimal square) {
        this.square = square;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public String getNowStep() {
        return nowStep;
    }

    public void setNowStep(String nowStep) {
        this.nowStep = nowStep;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Returns null until setDesignType runs; assigning that null to an int unboxes it and throws
     * NullPointerException.
     */
    public Integer getDesignType() {
        return designType;
    }

    /**
     * Takes an int, so once this is called the style cannot be set back to null through this
     * setter.
     */
    public void setDesignType(int designType) {
        this.designType = designType;
    }

    /**
     * Passes designType to get on AppConfig.getStyleNames(); when no style is set it returns an
     * empty string without making that lookup.
     */
    public String getDesignTypeStr() {
        return designType == null ? "" : AppConfig.getStyleNames().get(designType);
    }


    public BigDecimal getWantMoney() {
        return wantMoney;
    }

    public void setWantMoney(BigDecimal wantMoney) {
        this.wantMoney = wantMoney;
    }

    public BigDecimal getFirstMoney() {
        return firstMoney;
    }

    public void setFirstMoney(BigDecimal firstMoney) {
        this.firstMoney = firstMoney;
    }

    public BigDecimal getCountMoney() {
        return countMoney;
    }

    public void setCountMoney(BigDecimal countMoney) {
        this.countMoney = countMoney;
    }

    public BigDecimal getLastMoney() {
        return lastMoney;
    }

    public void setLastMoney(BigDecimal lastMoney) {
        this.lastMoney = lastMoney;
    }

    public int getDesignId() {
        return designId;
    }

    public void setDesignId(int designId) {
        this.designId = designId;
    }

    public int getExecutiveId() {
        return executiveId;
    }

    public void setExecutiveId(int executiveId) {
        this.executiveId = executiveId;
    }

    public int getReceipterId() {
        return receipterId;
    }

    public void setReceipterId(int receipterId) {
        this.receipterId = receipterId;
    }

    public int getWaterGroupId() {
        return waterGroupId;
    }

    public void setWaterGroupId(int waterGroupId) {
        this.waterGroupId = waterGroupId;
    }

    public int getMudGroupId() {
        return mudGroupId;
    }

    public void setMudGroupId(int mudGroupId) {
        this.mudGroupId = mudGroupId;
    }

    public int getPaintGroupId() {
        return paintGroupId;
    }

    public void setPaintGroupId(int paintGroupId) {
        this.paintGroupId = paintGroupId;
    }

    public String getWaterWorker() {
        return waterWorker;
    }

    public void setWaterWorker(String waterWorker) {
        this.waterWorker = waterWorker;
    }

    public String getMudWorker() {
        return mudWorker;
    }

    public void setMudWorker(String mudWorker) {
        this.mudWorker = mudWorker;
    }

    public String getPaintWorker() {
        return paintWorker;
    }

    public void setPaintWorker(String paintWorker) {
        this.paintWorker = paintWorker;
    }

    public int getIsWeek() {
        return isWeek;
    }

    public void setIsWeek(int isWeek) {
        this.isWeek = isWeek;
    }

    public String getProvice() {
        return provice;
    }

    /**
     * Stores the province, then rebuilds addressStr by joining province, city, area and address
     * with no separator, but only when StringUtils.isNotEmpty holds for all four; otherwise
     * addressStr keeps its old value. The four setters can run in any order, and the last one to
     * find all parts present fixes the result, e.g. parts A, B, C and D give ABCD.
     */
    public void setProvice(String provice) {
        this.provice = provice;
        if (StringUtils.isNotEmpty(provice) && StringUtils
                .isNotEmpty(city) && StringUtils
                .isNotEmpty(area) && StringUtils
                .isNotEmpty(address))
            this.addressStr = provice + city + area + address;
    }

    public String getCity() {
        return city;
    }

    /**
     * Same rebuild rule as setProvice, checked after the city is stored.
     */
    public void setCity(String city) {
        this.city = city;
        if (StringUtils.isNotEmpty(provice) && StringUtils
                .isNotEmpty(city) && StringUtils
                .isNotEmpty(area) && StringUtils
                .isNotEmpty(address))
            this.addressStr = provice + city + area + address;
    }

    public String getArea() {
        return area;
    }

    /**
     * Same rebuild rule as setProvice, checked after the area is stored.
     */
    public void setArea(String area) {
        this.area = area;
        if (StringUtils.isNotEmpty(provice) && StringUtils
                .isNotEmpty(city) && StringUtils
                .isNotEmpty(area) && StringUtils
                .isNotEmpty(address))
            this.addressStr = provice + city + area + address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Same rebuild rule as setProvice, checked after the detail address is stored.
     */
    public void setAddress(String address) {
        this.address = address;
        if (StringUtils.isNotEmpty(provice) && StringUtils
                .isNotEmpty(city) && StringUtils
                .isNotEmpty(area) && StringUtils
                .isNotEmpty(address))
            this.addressStr = provice + city + area + address;
    }

    public String getPic2d() {
        return pic2d;
    }

    public void setPic2d(String pic2d) {
        this.pic2d = pic2d;
    }

    public String getPic3d() {
        return pic3d;
    }

    /**
     * Also replaces pics with the comma-separated pieces of pic3d, e.g. a.jpg,b.jpg gives a
     * two-element list; String.split drops trailing empty pieces, and a null argument throws
     * NullPointerException at the split.
     */
    public void setPic3d(String pic3d) {
        this.pic3d = pic3d;
        String[] pics3ds = pic3d.split(",");
        // Creates a new list each time, so a list passed earlier to setPics is no longer
        // referenced, but it is not changed.
        this.pics = new ArrayList<>();
        for (String item : pics3ds) {
            this.pics.add(item);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDayNum() {
        return dayNum;
    }

    public void setDayNum(int dayNum) {
        this.dayNum = dayNum;
    }

    public int getIsPayWantMoney() {
        return isPayWantMoney;
    }

    public void setIsPayWantMoney(int isPayWantMoney) {
        this.isPayWantMoney = isPayWantMoney;
    }

    public int getIsPayFirstMoney() {
        return isPayFirstMoney;
    }

    public void setIsPayFirstMoney(int isPayFirstMoney) {
        this.isPayFirstMoney = isPayFirstMoney;
    }

    public int getIsPayCountMoney() {
        return isPayCountMoney;
    }

    public void setIsPayCountMoney(int isPayCountMoney) {
        this.isPayCountMoney = isPayCountMoney;
    }

    public int getIsPayLastMoney() {
        return isPayLastMoney;
    }

    public void setIsPayLastMoney(int isPayLastMoney) {
        this.isPayLastMoney = isPayLastMoney;
    }

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getWorkTime() {
        return this.workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getOverTime() {
        return overTime;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }


    /**
     * Id counterparts of the User links declared above; each has its own setter, so this class
     * does not keep an id and its User object in step.
     */
    private int designId;// 设计id

    private int executiveId;// 项目经理id
    private int receipterId;// 签单员id

    private int waterGroupId;// 水工组组长id
    private int mudGroupId;// 泥工组组长id
    private int paintGroupId;// 油漆组组长id

    /**
     * Splits workTime on hyphens and joins the first three parts with 年, 月 and 日, so Y-M-D becomes
     * Y年M月D日; extra parts are ignored, fewer than three parts throw
     * ArrayIndexOutOfBoundsException, and a null workTime throws NullPointerException.
     */
    public String getWorkTimeStr() {
        String[] times = this.workTime.split("-");
        return times[0] + "年" + times[1] + "月" + times[2] + "日";
    }

    /**
     * Same conversion and same three-part requirement, applied to endTime.
     */
    public String getEndTimeStr() {
        String[] times = this.endTime.split("-");
        return times[0] + "年" + times[1] + "月" + times[2] + "日";
    }

    public int getNowType() {
        return nowType;
    }

    public void setNowType(int nowType) {
        this.nowType = nowType;
        // This overwrites nowStep from the stage names each time. Call setNowStep afterwards if
        // other text is wanted.
        nowStep = AppConfig.getStageNames().get(nowType);
    }

    public int getSumDayNum() {
        return sumDayNum;
    }

    public void setSumDayNum(int sumDayNum) {
        this.sumDayNum = sumDayNum;
    }

    public String getPicIndex() {
        return picIndex;
    }

    public void setPicIndex(String picIndex) {
        this.picIndex = picIndex;
    }

    /**
     * Null until setPic3d or setPics has run.
     */
    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    private String pic;
    private int itemId;// 水电id

    public User getExecutive() {
        return executive;
    }

    public void setExecutive(User executive) {
        this.executive = executive;
    }

    public User getReceipter() {
        return receipter;
    }

    public void setReceipter(User receipter) {
        this.receipter = receipter;
    }

    public User getDesign() {
        return design;
    }

    public void setDesign(User design) {
        this.design = design;
    }

    public User getWaterGroup() {
        return waterGroup;
    }

    public void setWaterGroup(User waterGroup) {
        this.waterGroup = waterGroup;
    }

    public User getMudGroup() {
        return mudGroup;
    }

    public void setMudGroup(User mudGroup) {
        this.mudGroup = mudGroup;
    }

    public User getPaintGroup() {
        return paintGroup;
    }

    public void setPaintGroup(User paintGroup) {
        this.paintGroup = paintGroup;
    }

    public List<User> getWaterWorkers() {
        return waterWorkers;
    }

    public void setWaterWorkers(List<User> waterWorkers) {
        this.waterWorkers = waterWorkers;
    }

    public List<User> getMudWorkers() {
        return mudWorkers;
    }

    public void setMudWorkers(List<User> mudWorkers) {
        this.mudWorkers = mudWorkers;
    }

    public List<User> getPaintWorkers() {
        return paintWorkers;
    }

    public void setPaintWorkers(List<User> paintWorkers) {
        this.paintWorkers = paintWorkers;
    }

    public List<Object> getDays() {
        return days;
    }

    public void setDays(List<Object> days) {
        this.days = days;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemDayNum() {
        return itemDayNum;
    }

    public void setItemDayNum(int itemDayNum) {
        this.itemDayNum = itemDayNum;
    }

    public int getItemState() {
        return itemState;
    }

    public void setItemState(int itemState) {
        this.itemState = itemState;
    }

    public String getUserPushToken() {
        return userPushToken;
    }

    public void setUserPushToken(String userPushToken) {
        this.userPushToken = userPushToken;
    }

    public String getAreaTitle() {
        return areaTitle;
    }

    public void setAreaTitle(String areaTitle) {
        this.areaTitle = areaTitle;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    /**
     * Creates and stores an empty list on the first call if none was set, so it never returns null
     * and anything added to the returned list stays on this object.
     */
    public List<String> getCityUserPushToken() {
        if (cityUserPushToken == null)
            cityUserPushToken = new ArrayList<String>();
        return cityUserPushToken;
    }

    public void setCityUserPushToken(List<String> cityUserPushToken) {
        this.cityUserPushToken = cityUserPushToken;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public String getRealPic() {
        return realPic;
    }

    public void setRealPic(String realPic) {
        this.realPic = realPic;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddressStr() {
        return addressStr;
    }

    public void setAddressStr(String addressStr) {
        this.addressStr = addressStr;
    }


    public int getDayState() {
        return dayState;
    }

    public void setDayState(int dayState) {
        this.dayState = dayState;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getNowContent() {
        return nowContent;
    }

    public void setNowContent(String nowContent) {
        this.nowContent = nowContent;
    }

    public int getOrderMaterialId() {
        return orderMaterialId;
    }

    public void setOrderMaterialId(int orderMaterialId) {
        this.orderMaterialId = orderMaterialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    /**
     * Same lazy creation as getCityUserPushToken: an unset list becomes a stored empty list that
     * callers can add to.
     */
    public List<Object> getStandards() {
        if (standards == null)
            standards = new ArrayList<>();
        return standards;
    }

    public void setStandards(List<Object> standards) {
        this.standards = standards;
    }

    public int getOrderWorkDayId() {
        return orderWorkDayId;
    }

    public void setOrderWorkDayId(int orderWorkDayId) {
        this.orderWorkDayId = orderWorkDayId;
    }

    public int getReceiptDay() {
        return receiptDay;
    }

    public void setReceiptDay(int receiptDay) {
        this.receiptDay = receiptDay;
    }

    public String getReceiptStr() {
        return receiptStr;
    }

    public void setReceiptStr(String receiptStr) {
        this.receiptStr = receiptStr;
    }

    public int getOrderManId() {
        return orderManId;
    }

    public void setOrderManId(int orderManId) {
        this.orderManId = orderManId;
    }

    /**
     * Refills the workContents field and returns it, always in this order: type 0 from workContent
     * and type 1 from nowContent when each is non-empty, type 2 for the receipt when receiptDay is
     * 0, and type 3 for the material when orderManId is not 0. Every entry gets the same overdue
     * flag. For example, workContent set, nowContent empty, receiptDay 0 and orderManId 0 give two
     * entries, type 0 then type 2.
     */
    public List<WorkContent> getWorkContents() {

        //是否过期
        boolean isOverDue = false;
        // Overdue only when the string from DateUtils.getCurrentDate() sorts strictly after
        // workDate. String.compareTo goes character by character, so this matches calendar order
        // when both strings share the same zero-padded format; an equal date is not overdue.
        if(DateUtils
                .getCurrentDate().compareTo(workDate) > 0){
            isOverDue = true;
        }

        // Removing every element of the list from itself empties it, so repeated calls do not pile
        // up duplicate entries.
        workContents.removeAll(workContents);
        if (StringUtils.isNotEmpty(workContent)) {
            WorkContent workContentBean = new WorkContent();
            workContentBean.setContent(workContent);
            workContentBean.setContentType(0);
            workContentBean.setOverdue(isOverDue);
            workContents.add(workContentBean);
        }

        if (StringUtils.isNotEmpty(nowContent)) {
            WorkContent nowContentBean = new WorkContent();
            nowContentBean.setContent(nowContent);
            nowContentBean.setContentType(1);
            nowContentBean.setOverdue(isOverDue);
            workContents.add(nowContentBean);
        }

        // Depends only on receiptDay, so this entry is added even when receiptStr is empty or
        // null; it is the only entry that carries itemType, itemState and the order id.
        if (receiptDay == 0) {
            WorkContent receiptDayBean = new WorkContent();
            receiptDayBean.setContent(receiptStr);
            receiptDayBean.setItemType(itemType);
            receiptDayBean.setItemState(itemState);
            receiptDayBean.setContentType(2);
            receiptDayBean.setOrderId(id);
            receiptDayBean.setOverdue(isOverDue);
            workContents.add(receiptDayBean);
        }

        // Depends on orderManId, not on orderMaterialId; both ids are copied into the entry.
        if (orderManId != 0) {
            WorkContent orderMaterialBean = new WorkContent();
            orderMaterialBean.setContent(materialName);
            orderMaterialBean.setOrderMaterialId(orderMaterialId);
            orderMaterialBean.setOrderManId(orderManId);
            orderMaterialBean.setContentType(3);
            orderMaterialBean.setOverdue(isOverDue);
            workContents.add(orderMaterialBean);
        }

        return workContents;
    }

    /**
     * Replaces the backing list; its contents are still cleared and rebuilt by the next
     * getWorkContents call, so the list passed in must allow removal and addition.
     */
    public void setmWorkContents(List<WorkContent> workContents) {
        this.workContents = workContents;
    }

    /**
     * Joins worker names with 、 by putting the separator before each name and then dropping the
     * first character: names A and B build 、A、B and return A、B.
     */
    public String getWaterWorkersName() {

        String names = "";

        // Null and empty lists return early, so the string below always starts with a separator
        // for substring(1) to drop.
        if (waterWorkers == null) return names;
        if (waterWorkers.size() == 0) return names;

        for (int i = 0; i < waterWorkers.size(); i++) {
            names += "、" + waterWorkers.get(i).getName();
        }

        if (StringUtils.isNotEmpty(names.substring(1)))
            return names.substring(1);
        else
            return "";

    }

    /**
     * Same joining as getWaterWorkersName, over mudWorkers.
     */
    public String getMudWorkersName() {

        String names = "";

        if (mudWorkers == null) return names;
        if (mudWorkers.size() == 0) return names;

        for (int i = 0; i < mudWorkers.size(); i++) {
            names += "、" + mudWorkers.get(i).getName();
        }

        if (StringUtils.isNotEmpty(names.substring(1)))
            return names.substring(1);
        else
            return "";
    }

    /**
     * Same joining as getWaterWorkersName, over paintWorkers.
     */
    public String getPaintWorkersName() {

        String names = "";

        if (paintWorkers == null) return names;
        if (paintWorkers.size() == 0) return names;

        for (int i = 0; i < paintWorkers.size(); i++) {
            names += "、" + paintWorkers.get(i).getName();
        }

        if (StringUtils.isNotEmpty(names.substring(1)))
            return names.substring(1);
        else
            return "";
    }
}
