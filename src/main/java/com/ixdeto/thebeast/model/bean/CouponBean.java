/*
 * Carries one coupon's data as public mutable fields with no logic of its own. The string
 * constants are named after the dateWay, couponOwnerState and discountType fields, but nothing
 * here checks that those fields hold one of them, so any string, or null, can sit there.
 */
package com.ixdeto.thebeast.model.bean;

import java.util.List;

public class CouponBean{

	public static final String dateWay_NORMAL = "NORMAL";

	//是否可见
	public boolean isSee;
	//优惠券名字
	public String title;
	//限制信息
	public String description;
	//优惠券ID
	public String id;
	//优惠内容
	public String couponContentDesc;
	//标签 10代专属 新人专享
	public String tag;
	//最小使用限制金额
	public double threshold;
	//优惠的金额
	public double discount;
	//生效时间
	public long startTime;
	//失效时间
	public long expireTime;
	public boolean used;
	public boolean expired;
	public String productDesc;
	public String dateWay;
	public String couponOwnerState;
	public String note;
	public String discountType;
	public long ownerId;
	public long createTime;
	public long couponSampleId;
	public static final String CouponOwnerState_ABLE = "ABLE";
	public static final String CouponOwnerState_UNABLE = "UNABLE";
	public static final String CouponOwnerState_ALABLE = "ALABLE";
	public String partnerLogo;
	public String deeplink;
	public String type; // 阵营 T货等

	public int dateNum;

	/**
	 * Null until assigned, so readers must allow for a missing list.
	 */
	public List<Integer> productIds;

	public String thresholdDesc;

	public static final String DISCOUNT_TYPE_DISCOUNT_LINE = "DISCOUNT_LINE";
	public static final String DISCOUNT_TYPE_FIXEDPRICE_LINE = "FIXEDPRICE_LINE";
	public static final String DISCOUNT_TYPE_CHEAPEN_LINE = "CHEAPEN_LINE";

	public static final String NUMBER = "NUMBER";
	public String code;
	public boolean usable;
	/**
	 * A float, unlike the double threshold and discount, so arithmetic mixing them widens to
	 * double.
	 */
	public float discountRatio;

}
