/*
 * Holds the server's angle conversion entries, each with separate parameters for old and new
 * hardware. Every parameter arrives as a String, so callers parse it before applying the formula.
 */
package com.elvanix.patient.entity.dto;

import java.util.List;

/**
 * 关节设备的角度换算参数（整个返回体）：角度 = k*读数 + b，限定在 [min, max]
 */
public class KBbean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * name 是设备编号中的一段；k、b、max、min 为旧设备的参数，newK 等为新设备的参数
     */
    public static class DataBean {
        private String name;
        /**
         * Kept as text. For example, k "0.5" and b "-10" give 0.5*200 - 10 = 90 for a reading of
         * 200, before the result is clamped to min and max.
         */
        private String k;
        private String b;
        private String max;
        private String min;
        private String newK;
        private String newB;
        private String newMax;
        private String newMin;

        public String getName() {
            return name;
        }

        public String getK() {
            return k;
        }

        public String getB() {
            return b;
        }

        public String getMax() {
            return max;
        }

        public String getMin() {
            return min;
        }

        public String getNewK() {
            return newK;
        }

        public String getNewB() {
            return newB;
        }

        public String getNewMax() {
            return newMax;
        }

        public String getNewMin() {
            return newMin;
        }
    }
}
