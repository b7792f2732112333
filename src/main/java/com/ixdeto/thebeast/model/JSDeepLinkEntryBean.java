/*
 * Carries a flat set of public fields (ids, titles, query, action and flags) with no logic except
 * toString, which renders them as one line of text.
 */
package com.ixdeto.thebeast.model;

public class JSDeepLinkEntryBean{
	public String _new;
	public String shopId;
	public String list;
	public String listId;
	public String name;
	public String title;
	public String query;
	public String messageId;
	public String action;
	public String x,y;
	public int canAdd2Cart;
	public boolean special;
    public String fromCategoryMainType;
    public String subTitle;
    public String cateTitle;
    public String pageName;
    public boolean isFromProductDetailLabelProperty;
    public String campaignid;
    public String _a;

	@Override
	public String toString() {
		// Built by plain concatenation, so a null field prints as null. The query slot also
		// appends x, y, canAdd2Cart and _a with no separators: query "shoes", x "1", y "2",
		// canAdd2Cart 0 and _a null give query='shoes120null'. Booleans are quoted like strings.
		return "JSDeepLinkEntryBean{" +
				"_new='" + _new + '\'' +
                ", shopId='" + shopId + '\'' +
                ", list='" + list + '\'' +
                ", listId='" + listId + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", query='" + query + x + y + canAdd2Cart +_a+ '\'' +
                ", messageId='" + messageId + '\'' +
                ", action='" + action + '\'' +
                ", special='" + special + '\'' +
                ", fromCategoryMainType='" + fromCategoryMainType + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", cateTitle='" + cateTitle + '\'' +
                ", pageName='" + pageName + '\'' +
                ", isFromProductDetailLabelProperty='" + isFromProductDetailLabelProperty + '\'' +
                ", campaignid='" + campaignid + '\'' +
                '}';
	}
}
