// Stands in for the company server's side effects on stored records (derived fields, histories, comments, visit
// attachments, SMS sending to the log).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stub.server.AppServer.Req;

import static stub.server.Api.err;
import static stub.server.Api.now;
import static stub.server.Api.ok;
import static stub.server.Api.s;

class Hooks {
	/** The parts of a schedule: places, pictures, voice and other files. */
	static final String[] PARTS = { "locationitems", "imgitems", "mediaitems", "artitems" };

	static void post(Api api, Req r, Api.Ep e, JsonObject rec) {
		String p = r.path;
		if (e.ent.equals("project") || e.ent.equals("saledata")) { // product lines of a project or of sales data
			JsonArray src = r.data.has("projectProductList") ? r.arr("projectProductList") : r.data.has("scale") ? r.arr("scale") : null;
			if (src != null) {
				JsonArray sc = new JsonArray();
				for (JsonElement x : src) {
					JsonObject i = x.getAsJsonObject(), o = new JsonObject();
					String id = s(i, "productid").isEmpty() ? s(i, "projectProductId") : s(i, "productid");
					JsonObject prod = api.find("product", "id", id);
					String num = s(i, "productnum").isEmpty() ? s(i, "num") : s(i, "productnum"), price = s(i, "productprice").isEmpty() ? s(i, "price") : s(i, "productprice");
					o.addProperty("productId", id);
					o.addProperty("productid", id);
					o.addProperty("projectProductId", id);
					o.addProperty("productName", s(prod, "productName").isEmpty() ? s(i, "productname") : s(prod, "productName"));
					o.addProperty("productname", s(o, "productName"));
					o.addProperty("productNum", num);
					o.addProperty("productnum", num);
					o.addProperty("unitPrice", price);
					o.addProperty("productprice", price);
					o.addProperty("totalPrice", String.valueOf(Stats.num(num) * Stats.num(price)));
					o.addProperty("totalprice", s(o, "totalPrice"));
					o.addProperty("price", s(o, "totalPrice"));
					o.addProperty("discount", String.valueOf(Math.round(Stats.num(price) * 100 / Stats.num(s(prod, "price").isEmpty() ? price : s(prod, "price")))));
					o.addProperty("stock", s(prod, "stock"));
					o.addProperty("specificationmodel", s(prod, "specificationModel"));
					o.addProperty("costprice", s(i, "costprice").isEmpty() ? s(prod, "costprice") : s(i, "costprice"));
					o.addProperty("commissionratio", s(i, "commissionratio").isEmpty() ? s(prod, "commissionratio") : s(i, "commissionratio"));
					o.addProperty("notes", s(i, "notes").isEmpty() ? s(i, "productnotes") : s(i, "notes"));
					o.addProperty("productnotes", s(o, "notes"));
					sc.add(o);
				}
				rec.add(e.ent.equals("project") ? "scale" : "projectProductList", sc);
			}
			for (JsonElement x : Stats.arr(rec, "contact")) // the approval screens read each contact's name as contactname
				x.getAsJsonObject().addProperty("contactname", s(x.getAsJsonObject(), "name"));
			if (r.data.has("projectAmount")) rec.addProperty("money", r.arg("projectAmount"));
			if (r.data.has("projectdesc")) rec.addProperty("describe", r.arg("projectdesc"));
			if (e.ent.equals("project")) rec.addProperty("updateTime", now()); // the day of its last change, which the chance search's range takes
			if (p.equals("sale-Sale-updateSalesChanceState")) {
				JsonObject h = new JsonObject();
				h.addProperty("oldprocess", r.arg("oldschedule"));
				h.addProperty("newprocess", r.arg("schedule"));
				h.addProperty("time", now());
				h.addProperty("remark", r.arg("remark"));
				if (!rec.has("updaterecord")) rec.add("updaterecord", new JsonArray());
				rec.getAsJsonArray("updaterecord").add(h);
				rec.addProperty("process", r.arg("schedule"));
				if (!r.arg("projectstate").isEmpty()) { // the state the lists and the detail show (关闭 when closed)
					rec.addProperty("projectstate", r.arg("projectstate"));
					rec.addProperty("state", r.arg("projectstate"));
				}
			}
		}
		if (e.ent.equals("saledata")) {
			if (!rec.has("receiptList")) rec.add("receiptList", new JsonArray());
			if (Stats.num(r.arg("receiptdetail")) != 0) {
				JsonObject x = new JsonObject();
				x.addProperty("receiptdate", r.arg("receiptdate").isEmpty() ? now().substring(0, 10) : r.arg("receiptdate"));
				x.addProperty("receiptdetail", r.arg("receiptdetail"));
				x.addProperty("receivablenote", r.arg("remark"));
				rec.getAsJsonArray("receiptList").add(x);
			}
			rec.addProperty("projectamount", String.valueOf(Stats.amount(rec)));
			rec.addProperty("contractdetail", String.valueOf(Stats.received(rec)));
		}
		if (e.ent.equals("flowOrder")) {
			JsonObject prd = api.find("flowPackage", "prdId", s(rec, "prdId"));
			double n = Stats.num(s(rec, "prdCount")) == 0 ? 1 : Stats.num(s(rec, "prdCount"));
			rec.addProperty("prdAmount", new java.math.BigDecimal(Stats.num(prd == null ? s(rec, "prdPrice") : s(prd, "prdPrice")) * n).stripTrailingZeros().toPlainString());
		}
		if (e.ent.equals("customercare")) {
			JsonArray names = new JsonArray();
			for (JsonElement x : r.arr("receiver")) {
				names.add(s(x.getAsJsonObject(), "name"));
				System.out.println("[SMS] to " + s(x.getAsJsonObject(), "phone") + ": " + r.arg("content"));
			}
			rec.add("receiverList", names);
		}
		if (e.ent.equals("daily")) {
			StringBuilder names = new StringBuilder();
			for (JsonElement x : rec.has("shareList") && rec.get("shareList").isJsonArray() ? rec.getAsJsonArray("shareList") : new JsonArray())
			{
				names.append(names.length() > 0 ? "," : "").append(s(x.getAsJsonObject(), "employeename"));
				x.getAsJsonObject().addProperty("phone", s(api.user(s(x.getAsJsonObject(), "employeeid")), "account"));
			}
			rec.addProperty("shareemployee", names.toString());
		}
		if (e.ent.equals("weekly") || e.ent.equals("monthly"))
			for (JsonElement x : rec.has("projectList") ? rec.getAsJsonArray("projectList") : new JsonArray()) {
				JsonObject i = x.getAsJsonObject();
				if (!i.has("projectName")) i.addProperty("projectName", s(api.find("project", "id", s(i, "projectId")), "projectname"));
				for (String k : new String[] { "weekReceivable", "monthReceivable" })
					if (i.has(k)) i.addProperty(k + "s", s(i, k));
			}
		if (e.ent.equals("card")) rec.addProperty("updateTime", now());
		if (e.ent.equals("workflow") && !r.arg("nextHandleId").isEmpty()) {
			rec.addProperty("approver", r.arg("nextHandleId"));
			rec.addProperty("status", "待审批");
		}
	}

	static JsonObject handle(Api api, Req r) {
		String p = r.path, me = r.me();
		if (p.equals("daily-Daily-addWorkReportComment") || p.equals("meeting-Meeting-discussSmallMeeting")) {
			boolean d = p.startsWith("daily");
			JsonObject rec = api.find(d ? "daily" : "meeting", "id", r.arg("id"));
			if (rec == null) return err("106", "没有数据");
			String text = r.arg(d ? "comments" : "spoke");
			if (text.isEmpty()) return err("101", "参数错误");
			JsonObject c = new JsonObject();
			c.addProperty("commentId", api.nextId());
			c.addProperty("comments", text);
			c.addProperty("replyUsername", s(r.user, "name"));
			c.addProperty("replyDate", now());
			c.addProperty("spokeman", s(r.user, "name"));
			c.addProperty("spoke", text);
			c.addProperty("spoketime", now());
			String k = d ? "commentList" : "discuss";
			synchronized (api) {
				if (!rec.has(k)) rec.add(k, new JsonArray());
				rec.getAsJsonArray(k).add(c);
			}
			JsonObject o = ok();
			JsonArray one = new JsonArray();
			one.add(c);
			o.add("commentList", one);
			return o;
		}
		if (p.equals("mmUser-MmCards-changeCardsToGroup")) {
			for (String id : r.arg("cardsIdStr").split(",")) {
				JsonObject c = api.find("card", "cardsId", id.trim());
				if (c != null && me.equals(s(c, "_owner"))) {
					c.addProperty("cardsGroupId", r.arg("cardsGroupId"));
					c.addProperty("updateTime", now());
				}
			}
			return ok();
		}
		if (p.startsWith("upload-Upload-")) {
			String a = p.substring(14), behid = r.arg("behid");
			JsonObject b = api.find("beh", "behid", behid);
			if (a.equals("getbehInfoList")) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject x : api.all("beh"))
					if (me.equals(s(x, "_owner"))) rows.add(x);
				return Custom.page(api, r, rows, "items");
			}
			if (a.equals("savebehInfo")) {
				b = api.newRec(r, "behid");
				api.copyArgs(r, b);
				api.insert("beh", b);
				JsonObject o = ok();
				o.addProperty("behid", s(b, "behid"));
				return o;
			}
			if (b == null && !behid.isEmpty() && !a.startsWith("get")) {
				b = api.newRec(r, "behid");
				b.addProperty("behid", behid);
				api.insert("beh", b);
			}
			if (b == null) return err("106", "没有数据");
			synchronized (api) {
				for (String k : PARTS)
					if (!b.has(k)) b.add(k, new JsonArray());
				if (a.startsWith("get")) {
					JsonObject o = ok();
					o.addProperty("behCreateor", s(b, "ownerName"));
					for (String k : PARTS) o.add(k, b.get(k));
					return o;
				}
				if (!r.arg("locationinfo").isEmpty()) {
					JsonObject l = new JsonObject();
					l.addProperty("locationinfo", r.arg("locationinfo"));
					l.addProperty("createtime", r.arg("locationdate").isEmpty() ? now() : r.arg("locationdate"));
					l.addProperty("dimensions", r.arg("dimensions"));
					l.addProperty("longitude", r.arg("longitude"));
					b.getAsJsonArray("locationitems").add(l);
				}
				for (Object[] f : r.files) {
					String url = api.srv.store(r, f);
					JsonObject it = new JsonObject();
					boolean img = ((String) f[0]).startsWith("img");
					if (!img && !((String) f[0]).startsWith("media")) {
						it.addProperty("articalName", (String) f[1]);
						it.addProperty("articalSize", String.valueOf(((byte[]) f[2]).length));
						it.addProperty("articalPath", url);
						it.addProperty("articalTime", now());
						b.getAsJsonArray("artitems").add(it);
						continue;
					}
					it.addProperty(img ? "imgurl" : "mediaurl", url);
					if (img) it.addProperty("micimgurl", url);
					it.addProperty("name", (String) f[1]);
					it.addProperty(img ? "imgname" : "medianame", (String) f[1]);
					if (!img) it.addProperty("keeptime", r.arg("keeptime"));
					it.addProperty("createtime", now());
					it.addProperty("timeLength", r.arg("keeptime"));
					b.getAsJsonArray(img ? "imgitems" : "mediaitems").add(it);
				}
			}
			return ok();
		}
		return null;
	}
}
