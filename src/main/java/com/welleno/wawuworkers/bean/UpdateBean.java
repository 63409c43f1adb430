/*
 * Describes an app release by version, version name, name, description and URL, all held as
 * strings.
 */
package com.welleno.wawuworkers.bean;

public class UpdateBean {
    public String appVersion;
    public String appName;
    public String appUpdateDescribe;
    public String appUrl;
    public String appVersionName;

    @Override
    public String toString() {
        // Prints appName first rather than in the order the fields are declared.
        return "UpdateBean{" +
                "appName='" + appName + '\'' +
                ", appUpdateDescribe='" + appUpdateDescribe + '\'' +
                ", appUrl='" + appUrl + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appVersionName='" + appVersionName + '\'' +
                '}';
    }
}
