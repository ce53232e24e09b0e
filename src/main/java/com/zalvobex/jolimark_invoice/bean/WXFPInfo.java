/*
 * Models an invoice record: an error code and message, a type, openid, payee, detail, card id and
 * a nested UserInfoBean. The nested bean holds amounts, billing identifiers, a PDF link, a time, a
 * check code, a reimbursement status and a list of line items. Every field is private behind a
 * plain getter and setter with no validation, so any value passes through unchanged, including
 * null lists and negative amounts. The nested classes are static, so each level can be built
 * without an instance of the level above.
 */
package com.zalvobex.jolimark_invoice.bean;

import java.util.List;

public class WXFPInfo {
    /**
     * errcode : 0
     * errmsg : ok
     * type : NON_AGGREGATE
     * payee : e
     * detail : 详细信息示例，购买商品、提供服务等描述
     * card_id :
     * user_info : {"fee":100,"fee_without_tax":90,"tax":10,"order_id":"123456","billing_no":"6587","billing_code":"4422","info":[{"name":"鼠标","unit":"个","num":1,"price":100}],"detail":"详细信息示例，购买商品、提供服务等描述","title":"电子发票","pdf_url":"https://inv-veis.chinatax.gov.cn/ini/downloadIni.action?key=qweqweqwegsdfsdjzcvcb","billing_time":1495701734,"check_code":"qwert345tyhgfdjkj5678yhgfghj","reimburse_status":"INVOICE_REIMBURSE_CANCEL"}
     */


    private int errcode;
    private String errmsg;
    private String type;
    /**
     * openid has no entry in the sample above, so a record shaped like that sample leaves it null.
     */
    private String openid;
    private String payee;
    private String detail;
    private String card_id;
    /**
     * Stays null until setUser_info is called, so reading a fee through getUser_info needs a null
     * check first.
     */
    private UserInfoBean user_info;


    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored value directly, null if it was never set.
     */
    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    /**
     * Static nested class, so it can be built without an enclosing WXFPInfo instance.
     */
    public static class UserInfoBean {
        /**
         * fee : 100
         * fee_without_tax : 90
         * tax : 10
         * order_id : 123456
         * billing_no : 6587
         * billing_code : 4422
         * info : [{"name":"鼠标","unit":"个","num":1,"price":100}]
         * detail : 详细信息示例，购买商品、提供服务等描述
         * title : 电子发票
         * pdf_url : https://inv-veis.chinatax.gov.cn/ini/downloadIni.action?key=qweqweqwegsdfsdjzcvcb
         * billing_time : 1495701734
         * check_code : qwert345tyhgfdjkj5678yhgfghj
         * reimburse_status : INVOICE_REIMBURSE_CANCEL
         */


        private int fee;
        private int fee_without_tax;
        /**
         * fee, fee_without_tax and tax are plain ints. In the sample, 90 plus a tax of 10 gives
         * the fee of 100, but nothing here checks that sum.
         */
        private int tax;
        /**
         * order_id, billing_no and billing_code are Strings even though the sample values are
         * digits, so leading zeros are kept as given.
         */
        private String order_id;
        private String billing_no;
        private String billing_code;
        private String detail;
        private String title;
        /**
         * Stored as given, with no URL parsing or check.
         */
        private String pdf_url;
        /**
         * billing_time is a long, unlike the int amounts, so values above 2147483647, the int
         * maximum, still fit.
         */
        private long billing_time;
        private String check_code;
        /**
         * A free-form String; no enum or check limits which status texts are accepted.
         */
        private String reimburse_status;
        /**
         * Stays null until setInfo is called.
         */
        private List<InfoBean> info;


        public int getFee() {
            return fee;
        }

        public void setFee(int fee) {
            this.fee = fee;
        }

        public int getFee_without_tax() {
            return fee_without_tax;
        }

        public void setFee_without_tax(int fee_without_tax) {
            this.fee_without_tax = fee_without_tax;
        }

        public int getTax() {
            return tax;
        }

        public void setTax(int tax) {
            this.tax = tax;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getBilling_no() {
            return billing_no;
        }

        public void setBilling_no(String billing_no) {
            this.billing_no = billing_no;
        }

        public String getBilling_code() {
            return billing_code;
        }

        public void setBilling_code(String billing_code) {
            this.billing_code = billing_code;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPdf_url() {
            return pdf_url;
        }

        public void setPdf_url(String pdf_url) {
            this.pdf_url = pdf_url;
        }

        public long getBilling_time() {
            return billing_time;
        }

        public void setBilling_time(long billing_time) {
            this.billing_time = billing_time;
        }

        public String getCheck_code() {
            return check_code;
        }

        public void setCheck_code(String check_code) {
            this.check_code = check_code;
        }

        public String getReimburse_status() {
            return reimburse_status;
        }

        public void setReimburse_status(String reimburse_status) {
            this.reimburse_status = reimburse_status;
        }

        /**
         * Returns the stored list itself rather than a copy, so changes made through it affect
         * this bean.
         */
        public List<InfoBean> getInfo() {
            return info;
        }

        public void setInfo(List<InfoBean> info) {
            // Keeps the caller's list reference, so later changes to that list show up through
            // getInfo.
            this.info = info;
        }

        /**
         * Static nested line item. Nothing here multiplies num by price or totals the items
         * against fee; in the sample, one item at 100 matches the fee of 100.
         */
        public static class InfoBean {
            /**
             * name : 鼠标
             * unit : 个
             * num : 1
             * price : 100
             */


            private String name;
            /**
             * name and unit are free text; num and price are ints, so fractional quantities or
             * prices cannot be stored.
             */
            private String unit;
            private int num;
            private int price;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }
        }
    }
}
