/*
 * Looks up a resource id by reflection on the nested R class of the package given to init.
 */
package com.dorvotra.powerapp.sysservice;

/**
 * 按名称查找资源ID，名称形如 "R.string.app_name"，在 <包名>.R 中查找。
 */
public class RService {
    private String mPackageName;

    public void init(String packageName) {
        mPackageName = packageName;
    }

    /**
     * @return 资源ID，找不到时返回null
     */
    public Integer getRID(String name) {
        // R.string.app_name reads <package>.R$string.app_name; any other number of parts returns
        // null.
        String[] parts = name.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            return Class.forName(mPackageName + ".R$" + parts[1]).getField(parts[2]).getInt(null);
        } catch (Exception e) {
            return null;
        }
    }
}
