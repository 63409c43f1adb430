/*
 * Holds a job's address, its work content, its workers as a single string, and an executive whose
 * name sits in the nested ExecutiveBean.
 */
package com.welleno.wawuworkers.bean;

public class WorkInfoBean {
    public String addressStr;
    public ExecutiveBean executive;
    public String workContent;
    public String workers;

    /**
     * A non-static inner class, so every ExecutiveBean instance needs an enclosing WorkInfoBean.
     */
    public class ExecutiveBean {
        public String name;

        @Override
        public String toString() {
            return "ExecutiveBean{" +
                    "name='" + name + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Embeds the executive's own toString, or null when none is set.
        return "WorkInfoBean{" +
                "addressStr='" + addressStr + '\'' +
                ", executive=" + executive +
                ", workContent='" + workContent + '\'' +
                ", workers='" + workers + '\'' +
                '}';
    }
}
