/*
 * Plain data holder for one exchange card; adapter rows treat type 1 specially.
 */
package com.belvolin.exchange;

public class ExchangeCard {
	public int type;
	public String name;
	public String company;
	public String title;
	public String account;
	public String avatarUrl;
}
