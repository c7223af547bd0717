/*
 * Result of a drug query: a list of drugs plus a separate list of trunk-name entries. Each entry
 * holds forbidden pairings with other trunk names. A drug links to its entry when its trunkNameId
 * equals TrunkNamesBean.id. A forbidden pairing points at another entry through forbiddenTrunkId.
 * Apart from setDrugs and DrugsBean.setNum, every value is read-only here.
 */
package com.evdevio.prescription.store.model;

import java.util.List;

/**
 * 药品查询结果：药品列表及其通用名（含配伍禁忌）
 */
public class DrugModel {
    /**
     * No initialiser, so getDrugs returns null until the list is set. setDrugs stores the given
     * list itself, not a copy.
     */
    private List<DrugsBean> drugs;
    private List<TrunkNamesBean> trunkNames;

    public List<DrugsBean> getDrugs() {
        return drugs;
    }

    public void setDrugs(List<DrugsBean> drugs) {
        this.drugs = drugs;
    }

    public List<TrunkNamesBean> getTrunkNames() {
        return trunkNames;
    }

    public static class DrugsBean {
        private long id;
        private String name;
        private String spec;//规格
        private String unit;
        private String factory;//生产厂家
        /**
         * num is the only drug field with a setter, so it is the one value callers can change on a
         * loaded drug; it starts at 0.
         */
        private int num;//已选数量
        private int species;//1-特殊药品
        /**
         * A primitive int, so an absent limit reads as 0 rather than null; the age limits behave
         * the same way.
         */
        private int maxAmount;//限购数量
        private String type;//1-注射剂；2-感冒发烧类
        private String sexLimit;//0-男禁用；1-女禁用；3-不限
        private int ageLimitStart;
        private int ageLimitEnd;
        private long trunkNameId;//通用名id
        private String trunkName;
        private String approvalNumber;//批准文号
        private String dosage;
        private String dosageName;
        private String frequencyName;
        private String medicationRouteName;
        /**
         * Unlike the other numeric fields this is an Integer, so it can be null.
         */
        private Integer medicationDays;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSpec() {
            return spec;
        }

        public String getUnit() {
            return unit;
        }

        public String getFactory() {
            return factory;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getSpecies() {
            return species;
        }

        public int getMaxAmount() {
            return maxAmount;
        }

        public String getType() {
            return type;
        }

        public String getSexLimit() {
            return sexLimit;
        }

        public int getAgeLimitStart() {
            return ageLimitStart;
        }

        public int getAgeLimitEnd() {
            return ageLimitEnd;
        }

        public long getTrunkNameId() {
            return trunkNameId;
        }

        public String getTrunkName() {
            return trunkName;
        }

        public String getApprovalNumber() {
            return approvalNumber;
        }

        public String getDosage() {
            return dosage;
        }

        public String getDosageName() {
            return dosageName;
        }

        public String getFrequencyName() {
            return frequencyName;
        }

        public String getMedicationRouteName() {
            return medicationRouteName;
        }

        public Integer getMedicationDays() {
            return medicationDays;
        }
    }

    public static class TrunkNamesBean {
        private long id;
        /**
         * May be null as well as empty. Each forbiddenTrunkId can be compared with TrunkNamesBean
         * ids or DrugsBean.trunkNameId.
         */
        private List<Forbidden> forbidden;//配伍禁忌

        public long getId() {
            return id;
        }

        public List<Forbidden> getForbidden() {
            return forbidden;
        }

        public static class Forbidden {
            private long forbiddenTrunkId;
            private String forbiddenTrunkName;

            public long getForbiddenTrunkId() {
                return forbiddenTrunkId;
            }

            public String getForbiddenTrunkName() {
                return forbiddenTrunkName;
            }
        }
    }
}
