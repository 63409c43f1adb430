/*
 * Holds a file reference and its description in two public fields; toString prints both values.
 */
package com.welleno.wawuworkers.bean;

public class FileDescBean {

    public String file;
    public String desc;

    @Override
    public String toString() {
        return "AddPunishBean{" +
                "file='" + file + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
