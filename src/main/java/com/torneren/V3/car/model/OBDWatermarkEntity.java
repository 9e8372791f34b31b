/*
 * A flat holder of sixteen float readings, each keyed by a short name, filled from a list of
 * name/value string pairs. createOBDEntity walks the list once and writes each recognised name's
 * value, parsed as a float, into the matching public field of the entity passed in. Names without
 * a matching field are skipped.
 */
package com.torneren.V3.car.model;

import com.torneren.V3.car.util.DataUtil;

import java.util.List;

public class OBDWatermarkEntity {
    public float BV;
    public float EL;
    public float CT;
    public float IFC;
    public float AFC;
    public float ES;
    public float DS;
    public float TO;
    public float M;
    public float TM;
    public float FC;
    public float CFC;
    public float DTCS;
    public float ACC;
    public float DEC;
    public float MS;

    /**
     * Mutates the given entity in place and returns nothing. Fields whose names are absent from
     * the list keep their earlier values, so a reused entity carries old readings forward. With
     * duplicate names, the later pair wins. A null or empty list, as judged by isListEmpty,
     * returns at once. The entity must be non-null whenever any name matches.
     */
    public static void createOBDEntity(List<CDRObdObject> objects, OBDWatermarkEntity obdWatermarkEntity) {
        if (DataUtil.isListEmpty(objects)) {
            return;
        }
        for (CDRObdObject object : objects) {
            String name = object.getName();
            // Matching is exact and case-sensitive through String.equals, so "bv" matches nothing,
            // and a null name matches no branch. A value of "12.6" under "BV" sets BV to 12.6f,
            // while an unparsable value stores the 0 default.
            if ("BV".equals(name)) {
                obdWatermarkEntity.BV = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("ES".equals(name)) {
                obdWatermarkEntity.ES = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("DS".equals(name)) {
                obdWatermarkEntity.DS = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("TO".equals(name)) {
                obdWatermarkEntity.TO = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("EL".equals(name)) {
                obdWatermarkEntity.EL = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("CT".equals(name)) {
                obdWatermarkEntity.CT = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("IFC".equals(name)) {
                obdWatermarkEntity.IFC = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("AFC".equals(name)) {
                obdWatermarkEntity.AFC = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("M".equals(name)) {
                obdWatermarkEntity.M = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("TM".equals(name)) {
                obdWatermarkEntity.TM = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("FC".equals(name)) {
                obdWatermarkEntity.FC = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("CFC".equals(name)) {
                obdWatermarkEntity.CFC = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("DTCS".equals(name)) {
                obdWatermarkEntity.DTCS = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("ACC".equals(name)) {
                obdWatermarkEntity.ACC = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("DEC".equals(name)) {
                obdWatermarkEntity.DEC = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            } else if ("MS".equals(name)) {
                obdWatermarkEntity.MS = DataUtil.parseFloatOrDefault(object.getValue(), 0);
            }
        }
    }

    /**
     * A plain name/value pair. The value stays a string here and is converted only in
     * createOBDEntity.
     */
    public static class CDRObdObject {
        private String name;

        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
