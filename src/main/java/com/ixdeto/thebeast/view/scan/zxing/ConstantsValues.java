/*
 * Collects shared constants as interface fields, which Java makes implicitly public, static and
 * final: charset and asset paths, storage names, dialog labels, logistics and order-status codes,
 * validation warnings and regular expressions. Each regex is anchored with ^ and $, so it has to
 * match a whole input.
 */
package com.ixdeto.thebeast.view.scan.zxing;

public interface ConstantsValues {
    String CHARSET = "UTF-8";    //默认字符集
    String AssetsFile = "file:///android_asset/";	//assets文件存放路径
    /**
     * Built from AssetsFile, so changing AssetsFile also moves this path.
     */
    String AssetsHtmlFile = AssetsFile + "html/";	//html文件存放路径
    String DATABASE_NAME = "address.db";    //地址库名称
    String SP_NAME_COMMOM = "gongshu_common";	//SharePreferences文件名称
    String SP_NAME_PERSONAL = "gongshu_user";	//SharePreferences文件名称

    String CANCEL = "取消";
    String OK = "确定";
    String DEFAULT_TITLE = "提示信息";
    String DEFAULT_CONTENT = "请稍后...";

    int LOGISTICS_SELF = 0;         //自提
    int LOGISTICS_COMPANY = 1;      //物流配送

    int ORDER_ALL = 0;				//全部
    int ORDER_WAIT_PAY = 1;			//待支付
    int ORDER_PAIED = 2;			//已支付
    int ORDER_NO_ELIVER = 3;	    //待配送
    int ORDER_ELIVER = 4;	        //已配送 / 待评价
    int ORDER_COMPLETED = 5;	    //已完成

    int DIVIDER_HEIGHT = 6;          //分割线高度

    int TOTAL_COUNT_DOWN_TIME = 60;    //60S获取验证码的限时时间
    String WARN_USERNAME = "请输入正确的用户名或手机号码";
    String WARN_PASSWORD = "密码必须为6-16的字母和数字组合";
    String WARN_AUTHCODE = "请输入正确的验证码";
    String WARN_AUTHCODE_REMAIN_TIME = "秒后重新获取";
    String WARN_EMAIL = "请输入正确的邮箱地址";
    String WARN_PHONE = "请输入正确的手机号码";
    String WARN_REALNAME = "请输入正确的姓名";
    String WARN_IDCARD = "请输入正确的身份证号";
    String WARN_DECIMAL = "请输入正确的数值,最多包含两位小数";
    String WARN_NUMBER = "请输入正确的数值";

    String REGEX_USERNAME = "^[0-9a-zA-Z_]{6,25}$";
    String REGEX_PASSWORD = "^[0-9a-zA-Z]{6,16}$";
    String REGEX_EMAIL = "^[_a-zA-Z0-9-]+@([0-9a-z][0-9a-z-]+.)+[a-z]{2,4}$";
    String REGEX_AUTHCODE = "^[0-9]{4,6}$";
    /**
     * Accepts one to eight CJK ideographs, an optional middle dot, then one to eight more, so a
     * name needs at least two characters.
     */
    String REGEX_REALNAME = "^([\\u4E00-\\u9FA5]{1,8})([·]?)([\\u4E00-\\u9FA5]{1,8})$";   //姓名
    String REGEX_MANAGE_PASSWORD = "^[0-9]{6}$";    //管理密码
    String REGEX_PHONE = "^1[345789]{1}[0-9]{9}$";  //手机
    /**
     * StringUtils.formatMoney(String) checks input against this pattern. It allows up to eight
     * integer digits and at most two decimals, so "12345678.99" passes while "123456789" and
     * "1.234" fail.
     */
    String REGEX_DECIMAL = "^([0-9]{1}[0-9]{0,7})(\\.[0-9]{1,2})?$"; //money
    String REGEX_LONG = "^[1-9]{1}[0-9]{1,32}$";    //long支持最大的位数是19位
    /**
     * A positive integer of one to eight digits with no leading zero, that is "1" to "99999999";
     * "0" and "007" fail.
     */
    String REGEX_NUMBER = "^[1-9]{1}[0-9]{0,7}$";

}
