/*
 * Holds a status code, a tip and a list of logistics companies, each pairing a display label with
 * a value string.
 */
package com.brinevo.ibu.model;

import java.util.List;

/**
* @Type: LogisticsCompanyInfoModel 
* @Desc: 物流方式请求返回的model
*/
public class LogisticsCompanyInfoModel {


	/**
	 * code : 200
	items : [{"label":"顺丰","value":"shunfeng"},{"label":"安能物流","value":"annengwuliu "},{"label":"安信达","value":"anxindakuaixi"},...]
	 */

	public String code;
	public List<LogisticsCompanyInfoItems> items;
	public String tip;

	public class LogisticsCompanyInfoItems {
		public String label;
		public String value;
	}
}
