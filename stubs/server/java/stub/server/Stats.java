// Stands in for the company server's statistics calls: sums over the stored sales data, plans, fees and reports.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.AppServer.Req;

import static stub.server.Api.ok;
import static stub.server.Api.s;

class Stats {

	static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double amount(JsonObject sd) {
		double t = 0;
		for (JsonElement e : arr(sd, "projectProductList"))
			t += num(s(e.getAsJsonObject(), "productnum")) * num(s(e.getAsJsonObject(), "productprice"));
		return t - num(s(sd, "offamount"));
	}

	static double received(JsonObject sd) {
		double t = 0;
		for (JsonElement e : arr(sd, "receiptList")) t += num(s(e.getAsJsonObject(), "receiptdetail"));
		return t;
	}

	static JsonArray arr(JsonObject o, String k) {
		return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
	}

	static JsonObject pt(String k1, Object v1, String k2, Object v2) {
		JsonObject o = new JsonObject();
		o.addProperty(k1, String.valueOf(v1));
		o.addProperty(k2, String.valueOf(v2));
		return o;
	}

	/** Sum per month (1-12) of a year over sales data matching the given owners (null = all of the company). */
	static double[] byMonth(Api api, Req r, String year, List<String> owners, boolean gathering) {
		double[] m = new double[13];
		for (JsonObject sd : api.all("saledata")) {
			if (!s(sd, "_co").equals(Api.company(r.user)) || (owners != null && !owners.contains(s(sd, "_owner")))) continue;
			if (gathering) {
				for (JsonElement e : arr(sd, "receiptList")) {
					String d = s(e.getAsJsonObject(), "receiptdate");
					if (d.startsWith(year) && d.length() >= 7) m[(int) num(d.substring(5, 7))] += num(s(e.getAsJsonObject(), "receiptdetail"));
				}
			} else if (s(sd, "createDate").startsWith(year)) m[(int) num(s(sd, "createDate").substring(5, 7))] += amount(sd);
		}
		return m;
	}

	static List<String> dept(Api api, String deptId) {
		List<String> l = new ArrayList<String>();
		for (JsonObject u : api.all("employee"))
			if (s(u, "departmentId").equals(deptId)) l.add(s(u, "account"));
		return l;
	}

	static List<String> ids(Api api, String ids) {
		List<String> l = new ArrayList<String>();
		for (String i : ids.split("[,;]"))
			if (api.user(i.trim()) != null) l.add(s(api.user(i.trim()), "account"));
		return l;
	}

	static JsonArray months(double[] v, int a, int b) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(1, a); i <= Math.min(12, b); i++) out.add(pt("value", v[i], "month", i));
		return out;
	}

	static JsonObject report(Api api, Req r, String a) {
		JsonObject o = ok();
		String year = r.arg("year").isEmpty() ? r.arg("searchYear").isEmpty() ? Api.now().substring(0, 4) : r.arg("searchYear") : r.arg("year");
		int sm = (int) num(r.arg("startMonth")), em = r.arg("endMonth").isEmpty() ? 12 : (int) num(r.arg("endMonth"));
		boolean g = "2".equals(r.arg("type"));
		if (a.equals("planCompareByDept")) {
			o.add("actualSaleList", months(byMonth(api, r, year, dept(api, r.arg("deptId")), false), sm, em));
			double[] plan = new double[13];
			for (JsonObject p : api.all("saleplan"))
				if (s(p, "departmentid").equals(r.arg("deptId")) && s(p, "planmonth").startsWith(year)) plan[(int) num(s(p, "planmonth").substring(5, 7))] += num(s(p, "contractamount"));
			o.add("planSaleList", months(plan, sm, em));
		} else if (a.equals("actualCompareByDept")) {
			JsonArray l = new JsonArray();
			for (String d : r.arg("deptIds").split(";")) {
				if (d.isEmpty()) continue;
				JsonObject x = new JsonObject();
				x.addProperty("deptmentName", s(api.find("department", "departmentId", d), "departmentName"));
				x.add("items", months(byMonth(api, r, year, dept(api, d), g), sm, em));
				l.add(x);
			}
			o.add("departmentList", l);
		} else if (a.equals("actualCompareByEmployee") || a.equals("doneCompareByEmployee")) {
			JsonArray l = new JsonArray();
			for (String acct : ids(api, r.arg("employeeIds"))) {
				List<String> one = new ArrayList<String>();
				one.add(acct);
				double[] m = byMonth(api, r, year, one, g);
				JsonObject x = new JsonObject();
				x.addProperty("employeeName", s(api.user(acct), "name"));
				if (a.startsWith("actual")) x.addProperty("value", String.valueOf(m[(int) num(r.arg("month"))]));
				else x.add("items", months(m, sm, em));
				l.add(x);
			}
			o.add("employeeList", l);
		} else if (a.equals("topCustomer10")) {
			Map<String, Double> m = new LinkedHashMap<String, Double>();
			double total = 0;
			for (JsonObject sd : api.all("saledata"))
				if (s(sd, "_co").equals(Api.company(r.user)) && s(sd, "createDate").startsWith(year)) {
					Double v = m.get(s(sd, "customername"));
					m.put(s(sd, "customername"), (v == null ? 0 : v) + amount(sd));
					total += amount(sd);
				}
			List<Map.Entry<String, Double>> es = new ArrayList<Map.Entry<String, Double>>(m.entrySet());
			es.sort((x, y) -> Double.compare(y.getValue(), x.getValue()));
			JsonArray l = new JsonArray();
			for (Map.Entry<String, Double> e : es.subList(0, Math.min(10, es.size()))) {
				JsonObject x = pt("customer", e.getKey(), "money", e.getValue());
				x.addProperty("percent", String.valueOf(total == 0 ? 0 : e.getValue() * 100 / total));
				l.add(x);
			}
			o.add("percentages", l);
		} else if (a.equals("saleCountByProduct") || a.equals("top5SaleProductByYear")) {
			JsonArray l = new JsonArray();
			for (JsonObject sd : api.all("saledata"))
				if (s(sd, "_co").equals(Api.company(r.user)) && s(sd, "createDate").startsWith(year))
					for (JsonElement e : arr(sd, "projectProductList")) {
						JsonObject pp = e.getAsJsonObject();
						if (a.startsWith("sale") && !s(pp, "productid").equals(r.arg("selectProductId"))) continue;
						JsonObject x = pt("be_month", (int) num(s(sd, "createDate").substring(5, 7)), "product_amount", num(s(pp, "productnum")) * num(s(pp, "productprice")));
						x.addProperty("product_stock", s(api.find("product", "id", s(pp, "productid")), "stock"));
						x.addProperty("product_id", s(pp, "productid"));
						x.addProperty("product_name", s(pp, "productname"));
						l.add(x);
					}
			o.add("thisYear", l);
		} else if (a.equals("getIncomeAmount")) {
			JsonArray l = new JsonArray();
			double sum = 0;
			for (JsonObject sd : api.all("saledata"))
				if (r.me().equals(s(sd, "_owner"))) {
					double amt = amount(sd), rec = received(sd), cost = 0;
					for (JsonElement e : arr(sd, "projectProductList")) cost += num(s(e.getAsJsonObject(), "productnum")) * num(s(e.getAsJsonObject(), "costprice"));
					double v = "2".equals(r.arg("flag")) ? amt - cost : amt * num(r.arg("profit")) / 100;
					JsonObject x = pt("projectname", s(sd, "projectname"), "projectamount", amt);
					x.addProperty("currentamount", String.valueOf(rec));
					x.addProperty("actualamount", String.valueOf(v));
					x.addProperty("saleAmountTmp", String.valueOf(amt - rec));
					l.add(x);
					sum += v;
				}
			o.addProperty("result", String.valueOf(sum));
			o.add("items", l);
		} else if (a.equals("getClientCustStatis") || a.equals("getAmountDetail") || a.equals("getMaintainAmount")) {
			String cid = r.arg("id").isEmpty() ? r.arg("customerId") : r.arg("id"), now = Api.now();
			String[] per = { now.substring(0, 7), now.substring(0, 4), "" };
			String[] ks = { "m", "y", "all" };
			JsonArray items = new JsonArray();
			for (int i = 0; i < 3; i++) {
				double sales = 0, fees = 0;
				int maint = 0;
				boolean want = ks[i].equals(r.arg("key"));
				for (JsonObject sd : api.all("saledata"))
					if (s(sd, "customerid").equals(cid) && s(sd, "createDate").startsWith(per[i])) {
						sales += amount(sd);
						if (want && !"f".equals(r.arg("key2"))) items.add(row(s(sd, "customername"), s(sd, "createDate"), amount(sd)));
					}
				for (JsonObject c : api.all("cost")) {
					JsonObject p = api.find("project", "id", s(c, "projectid"));
					if (p != null && s(p, "clienteleid").equals(cid) && "同意".equals(s(c, "state")) && s(c, "createDate").startsWith(per[i])) {
						fees += num(s(c, "reqmoney"));
						if (want && "f".equals(r.arg("key2"))) items.add(row(s(p, "clientelename"), s(c, "createDate"), num(s(c, "reqmoney"))));
					}
				}
				for (JsonObject d : api.all("daily"))
					if (s(d, "customerId").equals(cid) && s(d, "reportstartdate").startsWith(per[i])) {
						maint++;
						if (want && a.equals("getMaintainAmount")) items.add(d);
					}
				o.addProperty("sales_amount_" + ks[i], String.valueOf(sales));
				o.addProperty("fees_amount_" + ks[i], String.valueOf(fees));
				o.addProperty("cust_maintain_" + ks[i], String.valueOf(maint));
			}
			if (!a.equals("getClientCustStatis")) o.add("itemList", items);
		}
		return o;
	}

	static JsonObject row(String name, String date, double amt) {
		JsonObject x = pt("customer_name", name, "statis_month", date.length() >= 7 ? date.substring(0, 7) : date);
		x.addProperty("amount", String.valueOf(amt));
		return x;
	}
}
