/*
 * Carries one page of selectable products: a status code, the total page count and, for each item,
 * product, price, stock and company fields held as strings.
 */
package com.brinevo.ibu.model;

import java.util.List;

/**
* @Type: ChooseOrderProuctListModel 
* @Desc: 选择产品列表页，model类
*/
public class ChooseOrderProuctListModel {
	
	public String code;//":0,
	public int totalpage;
    public List<Items> items;

    public class Items {
        public String productId;//":"2",
        public String productName;//":"EE2",
        public String unitPrice;//":"12222",
        public String productStock;//":"777",
        public String companyId;//"1",
        public String companyName;
    }

}
