/*
 * Models a nested response: an outer wrapper holds one DataBean, which holds a status, a
 * questionnaire id of unfixed type and a list of DevicesListBean entries. All three classes use
 * Java serialization instead of Parcelable, so the whole tree can be written as one object graph.
 * Each list element must itself be Serializable, which DevicesListBean is.
 */
package com.elvanix.patient.entity.dto;

import java.io.Serializable;
import java.util.List;

public class HomeStateDTOsecond implements Serializable{

    /**
     * Null until setData is called; getData hands back the same reference, so changes to it show
     * through the wrapper.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable{
        /**
         * Fixing serialVersionUID at 1 keeps streams written before a compatible field change
         * readable; without it the JVM derives an id from the class shape, and a mismatch throws
         * InvalidClassException.
         */
        private static final long serialVersionUID = 1L;

        private int status;
        /**
         * Declared as Object, so it may hold a number, a string or null, depending on what was
         * assigned; callers must check the runtime type before casting.
         */
        private Object questionNaireToPatientId;
        /**
         * Serialization works only if the assigned List implementation is itself Serializable; a
         * null list stays null after a round trip.
         */
        private List<DevicesListBean> devicesList;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Object getQuestionNaireToPatientId() {
            return questionNaireToPatientId;
        }

        public void setQuestionNaireToPatientId(Object questionNaireToPatientId) {
            this.questionNaireToPatientId = questionNaireToPatientId;
        }

        public List<DevicesListBean> getDevicesList() {
            return devicesList;
        }

        public void setDevicesList(List<DevicesListBean> devicesList) {
            this.devicesList = devicesList;
        }

        public static class DevicesListBean implements Serializable{
            private static final long serialVersionUID = 1L;

            private String jointName;
            private String jointNo;
            private String devNo;
            private String activeDt;
            private String bleMac;
            private String bleName;
            /**
             * A String here, unlike the int status of the enclosing DataBean, so comparisons must
             * be string comparisons such as equals.
             */
            private String status;
            /**
             * Object for the same reason as questionNaireToPatientId: its runtime type is whatever
             * was assigned.
             */
            private Object planId;
            /**
             * Primitive int, so it reads 0 when never set rather than null.
             */
            private int jointId;
            private String evaluateStatus;//评估
            private String doctorAndPatientStatus;//关系

            public String getDoctorAndPatientStatus() {
                return doctorAndPatientStatus;
            }

            public void setDoctorAndPatientStatus(String doctorAndPatientStatus) {
                this.doctorAndPatientStatus = doctorAndPatientStatus;
            }

            public String getEvaluateStatus() {
                return evaluateStatus;
            }

            public void setEvaluateStatus(String evaluateStatus) {
                this.evaluateStatus = evaluateStatus;
            }

            public String getJointName() {
                return jointName;
            }

            public void setJointName(String jointName) {
                this.jointName = jointName;
            }

            public String getJointNo() {
                return jointNo;
            }

            public void setJointNo(String jointNo) {
                this.jointNo = jointNo;
            }

            public String getDevNo() {
                return devNo;
            }

            public void setDevNo(String devNo) {
                this.devNo = devNo;
            }

            public String getActiveDt() {
                return activeDt;
            }

            public void setActiveDt(String activeDt) {
                this.activeDt = activeDt;
            }

            public String getBleMac() {
                return bleMac;
            }

            public void setBleMac(String bleMac) {
                this.bleMac = bleMac;
            }

            public String getBleName() {
                return bleName;
            }

            public void setBleName(String bleName) {
                this.bleName = bleName;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public Object getPlanId() {
                return planId;
            }

            public void setPlanId(Object planId) {
                this.planId = planId;
            }

            public int getJointId() {
                return jointId;
            }

            public void setJointId(int jointId) {
                this.jointId = jointId;
            }
        }
    }
}
