/*
 * Abstract holder for a list of parameter strings: addParam appends and chains, isContainParam
 * checks membership, and subclasses supply inputParams.
 */
package com.cyvonex.song.helper;

import java.util.ArrayList;

public abstract class SensorsRequestData {

    private ArrayList<String> paramList = new ArrayList<>();

    public SensorsRequestData addParam(String param) {
        paramList.add(param);
        return this;
    }

    public boolean isContainParam(String param) {
        return (!(paramList == null || paramList.size() == 0)) && paramList.contains(param);
    }

    public abstract void inputParams();
}
