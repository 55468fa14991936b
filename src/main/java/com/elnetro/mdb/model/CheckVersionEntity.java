/*
 * Serializable result of a version check with public fields. toString labels url as apkUrl and
 * leaves version out, so logs show no version.
 */
package com.elnetro.mdb.model;

import java.io.Serializable;

public class CheckVersionEntity implements Serializable {

    public boolean needUpdate;

    public boolean forceUpdate;

    public String updateDesc;

    public String url;
    public String version;

    @Override
    public String toString() {
        return "CheckVersionEntity{" +
                "needUpdate=" + needUpdate +
                ", forceUpdate=" + forceUpdate +
                ", updateDesc='" + updateDesc + '\'' +
                ", apkUrl='" + url + '\'' +
                '}';
    }


}
