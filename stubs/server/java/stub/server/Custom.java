// Stands in for the company server calls whose rules go beyond the generic table: accounts, SMS codes, friends,
// chat groups, posts, cards, counts, orders and statistics, all computed from the store.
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

class Custom {

	static JsonObject handle(Api api, Req r) {
		String p = r.path, me = r.me();
		JsonObject u = r.user;
		AppServer srv = api.srv;
		if (p.equals("head-ClientLogin-getBizMessage")) {
			JsonObject o = ok();
			for (String k : new String[] { "headerImg", "signature", "sex", "qq", "phone", "email", "birthday" }) o.addProperty(k, s(u, k));
			o.addProperty("employeeName", s(u, "name"));
			o.addProperty("deptName", s(u, "departmentName"));
			o.addProperty("companyName", s(api.find("company", "id", s(u, "company")), "name"));
			o.add("countItem", counts(api, r, "type", "count"));
			JsonArray d = new JsonArray();
			for (JsonObject x : api.all("daily"))
				if (me.equals(s(x, "_owner")) && s(x, "reportstartdate").startsWith(now().substring(0, 10))) d.add(x);
			o.add("daiylyIems", d);
			return o;
		}
		if (p.equals("customer-Customer-searchPersonClienteleList") && r.data.has("creatorIds")) {
			Api.Ep e = api.table.get(p);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String ids = r.arr("creatorIds").toString(), from = Api.day(r.arg("updateDateA")), to = Api.day(r.arg("updateDateB"));
			for (JsonObject c : api.rows(r, e)) {
				String day = s(c, "updateTime").length() >= 10 ? s(c, "updateTime").substring(0, 10) : "";
				if (!s(c, "company").contains(r.arg("customerName").trim())) continue;
				if (!api.project(r, c, e.fields).toString().contains(r.arg("customerProperty").trim())) continue;
				if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
				if (r.arr("creatorIds").size() > 0 && !ids.contains("\"" + s(c, "ownerId") + "\"")) continue;
				rows.add(c);
			}
			return api.listReply(r, e, rows);
		}
		if (p.equals("customercare-Customercare-searchCustomercareList")) {
			Api.Ep e = api.table.get(p);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String from = Api.day(r.arg("startsendTime")), to = Api.day(r.arg("endsendTime"));
			for (JsonObject c : api.rows(r, e)) {
				String day = s(c, "sendTime").length() >= 10 ? s(c, "sendTime").substring(0, 10) : "";
				if (!s(c, "receiverList").contains(r.arg("receiverName").trim())) continue;
				if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
				rows.add(c);
			}
			return api.listReply(r, e, rows);
		}
		if (p.equals("sale-Sale-countStaticInfo")) {
			JsonObject o = ok();
			o.add("countArray", counts(api, r, "type", "count"));
			return o;
		}
		if (p.equals("head-Account-checkVersion")) {
			JsonObject v = api.seedObj("version");
			String ver = s(v, "version"), url = r.base + "/files/" + s(v, "file");
			// a release the company publishes: <tmpdir>/ibu-releases-<port>/<version>.apk
			java.io.File[] rel = new java.io.File(System.getProperty("java.io.tmpdir"), "ibu-releases-" + srv.port()).listFiles();
			if (rel != null && rel.length > 0) try {
				ver = rel[0].getName().replace(".apk", "");
				url = srv.store(r, new Object[] { "apk", rel[0].getName(), java.nio.file.Files.readAllBytes(rel[0].toPath()) });
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			if (ver.isEmpty() || ver.equals(r.params.containsKey("version") ? r.arg("version") : "V3R51A1P1"))
				return ok();
			JsonObject o = err("105", "发现新版本");
			o.addProperty("url", url);
			return o;
		}
		if (p.equals("head-Account-downloadImage") || p.equals("linkman-Linkman-downloadImage") || p.equals("productInfo-ProductInfo-downloadImage")) {
			JsonObject x = p.startsWith("head") ? api.user(r.arg("username")) : api.find(p.startsWith("link") ? "linkman" : "product", "id", r.arg("id"));
			String url = s(x, p.startsWith("head") ? "headerImg" : p.startsWith("link") ? "imgurl" : "downloadImage");
			JsonObject o = new JsonObject();
			o.addProperty("#file", url.substring(url.lastIndexOf('/') + 1));
			return o;
		}
		// ---- accounts ----
		if (p.equals("mmUser-MmUser-mmValidateAccount"))
			return r.arg("account").isEmpty() ? err("101", "参数错误") : api.user(r.arg("account")) != null ? err("110", "该手机号已注册") : ok();
		if (p.equals("mmUser-MmUser-mmValidateCode") || p.equals("mmUser-MmUser-forgetPwdValidateCode")) {
			String a = r.arg("account");
			if (a.isEmpty()) return err("101", "参数错误");
			if (p.startsWith("mmUser-MmUser-forget") && api.user(a) == null) return err("101", "账号不存在");
			srv.smsCode(a);
			return ok();
		}
		if (p.equals("mmUser-MmUser-registerValidateCode"))
			return srv.smsOk(r.arg("account"), r.arg("validateCode")) ? ok() : err("101", "验证码错误");
		if (p.equals("mmUser-MmUser-mmRegisterUser") || p.equals("head-Account-personRegister")) {
			String a = r.arg("account"), pw = r.arg("passwd");
			if (a.isEmpty() || pw.isEmpty()) return err("101", "参数错误");
			if (!srv.smsOk(a, r.arg("validateCode"))) return err("101", "验证码错误");
			if (api.user(a) != null) return err("110", "该手机号已注册");
			register(api, r, a, pw, r.arg("employeeName").isEmpty() ? a : r.arg("employeeName"), "", "1");
			return ok();
		}
		if (p.equals("head-Account-register")) {
			String tel = r.arg("telephone"), pw = r.arg("userpwd"), code = r.arg("randcode");
			if (tel.isEmpty() || pw.isEmpty()) return err("101", "参数错误");
			if (!code.isEmpty() && !srv.smsOk(tel, code) && !(r.session != null && code.equalsIgnoreCase(r.session.authcode)))
				return err("102", "验证码错误");
			if (api.user(tel) != null) return err("110", "该手机号已注册");
			String comp = "";
			if (!r.arg("companyname").isEmpty()) {
				JsonObject c = new JsonObject();
				comp = api.nextId();
				c.addProperty("id", comp);
				c.addProperty("name", r.arg("companyname"));
				c.addProperty("shortname", r.arg("companyshortername"));
				api.insert("company", c);
			}
			JsonObject n = register(api, r, tel, pw, r.arg("username").isEmpty() ? tel : r.arg("username"), comp, comp.isEmpty() ? "1" : "0");
			n.addProperty("email", r.arg("email"));
			return ok();
		}
		if (p.equals("head-Account-forgetPassword")) {
			JsonObject x = api.user(r.arg("username"));
			if (x == null) return err("101", "账号不存在");
			if (!srv.smsOk(r.arg("username"), r.arg("randcode"))) return err("101", "验证码错误");
			if (r.arg("password").isEmpty()) return err("101", "参数错误");
			x.addProperty("password", r.arg("password"));
			return ok();
		}
		if (p.equals("head-Account-getAccount")) {
			JsonObject o = ok();
			o.addProperty("id", s(u, "id"));
			o.addProperty("username", s(u, "name"));
			o.addProperty("phone", s(u, "phone"));
			o.addProperty("email", s(u, "email"));
			o.addProperty("dept", s(u, "departmentName"));
			o.addProperty("deptId", s(u, "departmentId"));
			o.addProperty("company", s(api.find("company", "id", s(u, "company")), "name"));
			return o;
		}
		if (p.equals("head-Account-updatePassword")) {
			if (!s(u, "password").equals(r.arg("employeepassword"))) return err("105", "原密码错误");
			if (r.arg("newpassword").isEmpty()) return err("101", "参数错误");
			u.addProperty("password", r.arg("newpassword"));
			return ok();
		}
		if (p.equals("head-Account-updateAccount") || p.equals("head-Account-updateAccountAll") || p.startsWith("mmUser-MmUser-mmUpdateEmp")) {
			if (p.endsWith("Name") && !s(u, "company").isEmpty()) return err("105", "企业用户不能修改姓名");
			for (String k : new String[] { "phone", "email", "qq", "signature", "sex", "birthday", "empArea" })
				if (r.data.has(k)) u.addProperty(k, r.arg(k));
			if (r.data.has("employeeName")) u.addProperty("name", r.arg("employeeName"));
			if (r.data.has("name") && !r.arg("name").isEmpty() && s(u, "company").isEmpty()) u.addProperty("name", r.arg("name"));
			return ok();
		}
		if (p.equals("mmUser-MmUser-uploadPersonImg") || p.equals("mmUser-MmUser-uploadWalkpaper")) {
			if (r.files.isEmpty()) return err("101", "参数错误");
			String url = srv.store(r, r.files.get(0));
			u.addProperty(p.endsWith("Img") ? "headerImg" : "walkpaperUrl", url);
			JsonObject o = ok();
			o.addProperty("imgurl", url);
			return o;
		}
		if (p.equals("mmUser-MmUser-getEmpWalkpaper")) {
			if (s(u, "walkpaperUrl").isEmpty()) return err("106", "没有数据");
			JsonObject o = ok();
			o.addProperty("walkpaperUrl", s(u, "walkpaperUrl"));
			return o;
		}
		if (p.equals("mmUser-MmUser-getMmEmployeeDetail")) {
			JsonObject x = api.user(r.arg("viewAccount"));
			if (x == null) return err("105", "用户不存在");
			JsonObject o = ok();
			o.addProperty("account", s(x, "account"));
			o.addProperty("employeeName", s(x, "name"));
			for (String k : new String[] { "empArea", "phone", "signature", "walkpaperUrl", "headerImg" }) o.addProperty(k, s(x, k));
			JsonArray items = new JsonArray();
			for (JsonObject w : api.all("weibo"))
				if (s(w, "ownerAccount").equals(s(x, "account")) && w.has("imageList"))
					for (JsonElement i : w.getAsJsonArray("imageList"))
						if (items.size() < 4) {
							JsonObject it = new JsonObject();
							it.addProperty("img_url", s(i.getAsJsonObject(), "imgUrl"));
							it.addProperty("micimg_url", s(i.getAsJsonObject(), "micImgUrl"));
							items.add(it);
						}
			o.add("items", items);
			return o;
		}
		if (p.equals("mmUser-MmUser-batchValidateAccount")) {
			StringBuilder b = new StringBuilder();
			for (String a : r.arg("batchAccount").split(",")) {
				if (a.trim().isEmpty()) continue;
				String st = api.user(a.trim()) == null ? "0" : friend(api, me, a.trim()) != null ? "2" : "1";
				b.append(b.length() > 0 ? "," : "").append(a.trim()).append('|').append(st);
			}
			JsonObject o = ok();
			o.addProperty("accountResult", b.toString());
			return o;
		}
		// ---- friends ----
		if (p.equals("mmUser-MmContact-getMyFriendsList")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject f : api.all("friend"))
				if (me.equals(s(f, "_owner"))) {
					JsonObject x = api.user(s(f, "faccount")), row = f.deepCopy();
					row.addProperty("fusername", s(x, "name"));
					row.addProperty("signature", s(x, "signature"));
					row.addProperty("headerImg", s(x, "headerImg"));
					rows.add(row);
				}
			return page(api, r, rows, "items");
		}
		if (p.equals("mmUser-MmContact-sendFriendRequest") || p.equals("activity-Room-sendRoomFriendRequest")) {
			String fa = r.arg("faccount");
			if (api.user(fa) == null) return err("101", "账号不存在");
			if (friend(api, me, fa) != null) return err("107", "已经是好友");
			JsonObject q = api.newRec(r, "friendRequestId");
			q.addProperty("_owner", fa);
			q.addProperty("faccount", me);
			q.addProperty("fusername", s(u, "name"));
			q.addProperty("note", r.arg("note").isEmpty() ? r.arg("note ") : r.arg("note"));
			q.addProperty("state", "2");
			q.addProperty("room", p.startsWith("activity") ? "1" : "");
			api.insert("friendRequest", q);
			JsonObject o = ok();
			o.addProperty("faccount", fa);
			return o;
		}
		if (p.equals("mmUser-MmContact-getFriendRequestList") || p.equals("activity-Room-getFriendRequestListRoom")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject q : api.all("friendRequest"))
				if (me.equals(s(q, "_owner")) && (p.startsWith("mm") || s(q, "state").equals("2"))) rows.add(q);
			return page(api, r, rows, "items");
		}
		if (p.equals("mmUser-MmContact-agreeFriendRequest") || p.equals("activity-Room-agreeRoomFriendRequest")) {
			String fa = r.arg("faccount");
			JsonObject x = api.user(fa);
			if (x == null) return err("101", "参数错误");
			boolean asked = false;
			for (JsonObject q : api.all("friendRequest"))
				if (me.equals(s(q, "_owner")) && fa.equals(s(q, "faccount"))) {
					q.addProperty("state", "1");
					asked = true;
				}
			if (!asked) return err("106", "没有数据");
			if (friend(api, me, fa) == null) {
				addFriend(api, r, me, x);
				addFriend(api, r, fa, u);
			}
			return ok();
		}
		if (p.equals("mmUser-MmContact-removeFriendRequest") || p.equals("activity-Room-removeFriendRequestRoom")) {
			for (JsonObject q : api.all("friendRequest"))
				if (me.equals(s(q, "_owner")) && (s(q, "friendRequestId").equals(r.arg("friendRequestId")) || s(q, "faccount").equals(r.arg("faccount"))))
					api.remove("friendRequest", q);
			return ok();
		}
		if (p.equals("mmUser-MmContact-removeMyFriends")) {
			JsonObject a = friend(api, me, r.arg("faccount")), b = friend(api, r.arg("faccount"), me);
			if (a == null) return err("106", "没有数据");
			api.remove("friend", a);
			if (b != null) api.remove("friend", b);
			return ok();
		}
		if (p.equals("head-Account-ibuPushService")) {
			JsonObject m = api.newRec(r, "id");
			m.addProperty("to", r.arg("empAccount"));
			m.addProperty("sendMsg", r.arg("sendMsg"));
			m.addProperty("msgType", r.arg("msgType"));
			api.insert("push", m);
			AppServer.phone("[PUSH] to " + r.arg("empAccount") + ": " + r.arg("sendMsg"));
			return ok();
		}
		// ---- chat groups ----
		if (p.startsWith("mmUser-MmMucRoom-")) return Social.muc(api, r, p.substring(17));
		if (p.startsWith("mmUser-MmBusiweibo-")) return Social.weibo(api, r, p.substring(19));
		if (p.equals("mmUser-MmCards-getMmCardsList")) return Social.cards(api, r);
		return Social.handle(api, r);
	}

	static JsonObject register(Api api, Req r, String acct, String pw, String name, String comp, String flag) {
		JsonObject n = new JsonObject();
		n.addProperty("id", api.nextId());
		n.addProperty("account", acct);
		n.addProperty("password", pw);
		n.addProperty("name", name);
		n.addProperty("phone", acct);
		n.addProperty("company", comp);
		n.addProperty("siUsrFlag", flag);
		n.addProperty("roles", comp.isEmpty() ? "" : "总经理");
		n.addProperty("approver", comp.isEmpty() ? "0" : "1");
		n.addProperty("menu", comp.isEmpty() ? "personal" : "manager");
		for (String k : new String[] { "sex", "signature", "headerImg", "qq", "email", "birthday", "departmentName", "departmentId" }) n.addProperty(k, "");
		n.addProperty("_co", Api.company(n));
		if (!r.files.isEmpty()) n.addProperty("headerImg", api.srv.store(r, r.files.get(0)));
		api.insert("employee", n);
		api.srv.xmppRegister(acct, pw);
		return n;
	}

	static JsonObject friend(Api api, String owner, String fa) {
		for (JsonObject f : api.all("friend"))
			if (owner.equals(s(f, "_owner")) && fa.equals(s(f, "faccount"))) return f;
		return null;
	}

	static void addFriend(Api api, Req r, String owner, JsonObject x) {
		JsonObject f = new JsonObject();
		f.addProperty("id", api.nextId());
		f.addProperty("_owner", owner);
		f.addProperty("faccount", s(x, "account"));
		f.addProperty("fusername", s(x, "name"));
		api.insert("friend", f);
	}

	/** Pending counts for the approval hub's tabs 1-8: my cost, policy, change requests under approval, approvals of
	 *  cost, policy, change waiting for me, my extension requests, extension approvals waiting for me. */
	static JsonArray counts(Api api, Req r, String tk, String ck) {
		String[] ents = { "cost", "policy", "change", "cost", "policy", "change", "continue", "continue" };
		String myId = s(r.user, "id");
		JsonArray a = new JsonArray();
		for (int i = 0; i < 8; i++) {
			int n = 0;
			boolean mine = i < 3 || i == 6;
			for (JsonObject x : api.all(ents[i]))
				if ("待审批".equals(s(x, "state")) && (mine ? r.me().equals(s(x, "_owner")) : myId.equals(s(x, "approver")))) n++;
			JsonObject o = new JsonObject();
			o.addProperty(tk, String.valueOf(i + 1));
			o.addProperty(ck, n);
			a.add(o);
		}
		return a;
	}

	static JsonObject page(Api api, Req r, List<JsonObject> rows, String key) {
		Api.Ep e = new Api.Ep();
		e.listKey = key;
		return api.listReply(r, e, rows);
	}

	/** Uploaded files added to a record's image/media/attach lists. */
	static JsonObject attach(Api api, Req r, Api.Ep e, JsonObject rec) {
		if (rec == null) return err("106", "没有数据");
		if (r.files.isEmpty()) return err("101", "参数错误");
		JsonObject o = ok();
		for (Object[] f : r.files) {
			String url = api.srv.store(r, f), field = (String) f[0];
			JsonObject it = new JsonObject();
			String list;
			if (field.startsWith("img") || field.equals("businessImg")) {
				list = "imageList";
				it.addProperty("imgUrl", url);
				it.addProperty("micImgUrl", url);
				it.addProperty("imgPath", url);
				it.addProperty("imguId", api.nextId());
				it.addProperty("imgName", r.arg("filename"));
				it.addProperty("imgSize", String.valueOf(((byte[]) f[2]).length));
				o.addProperty("imgurl", url);
				o.addProperty("micimgurl", url);
			} else if (field.startsWith("media")) {
				list = "mediaList";
				it.addProperty("mediaUrl", url);
				it.addProperty("mediauId", api.nextId());
				it.addProperty("mediaName", r.arg("filename"));
				it.addProperty("keepTime", r.arg("keeptime"));
				it.addProperty("mediaSize", String.valueOf(((byte[]) f[2]).length));
			} else {
				list = "attachList";
				it.addProperty("attachUrl", url);
				it.addProperty("attachName", (String) f[1]);
				it.addProperty("attachSize", String.valueOf(((byte[]) f[2]).length));
			}
			it.addProperty("filePath", url);
			it.addProperty("fileName", (String) f[1]);
			synchronized (api) {
				JsonArray l = rec.has(list) && rec.get(list).isJsonArray() ? rec.getAsJsonArray(list) : new JsonArray();
				if (l.size() == 1 && l.get(0).isJsonObject() && l.get(0).getAsJsonObject().size() == 0) l = new JsonArray();
				l.add(it);
				rec.add(list, l);
				JsonArray fl = rec.has("fileList") && rec.get("fileList").isJsonArray() ? rec.getAsJsonArray("fileList") : new JsonArray();
				fl.add(it);
				rec.add("fileList", fl);
				if (list.equals("imageList") && field.equals("img")) {
					rec.addProperty("imgurl", url);
					if (rec.has("attendanceid")) {
						rec.addProperty("img_url", url);
						rec.addProperty("micimg_url", url);
					}
					if (rec.has("cardsId")) {
						rec.addProperty("cardsImgUrl", url);
						rec.addProperty("cardsMicImgUrl", url);
					}
				}
				if (field.equals("businessImg"))
					for (int i = 1; i <= 5; i++)
						if (s(rec, "businessImgUrl" + i).isEmpty()) {
							rec.addProperty("businessImgUrl" + i, url);
							rec.addProperty("businessMicImgUrl" + i, url);
							break;
						}
				if (rec.has("cardsId")) rec.addProperty("updateTime", now());
			}
		}
		return o;
	}
}
