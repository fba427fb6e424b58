// Stands in for the company server's chat-group, post, card, order, OA and statistics calls (computed from the store).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stub.server.AppServer.Req;

import static stub.server.Api.err;
import static stub.server.Api.now;
import static stub.server.Api.ok;
import static stub.server.Api.s;

class Social {

	static JsonObject muc(Api api, Req r, String a) {
		String me = r.me();
		JsonObject room = api.find("room", "roomId", r.arg("roomId"));
		if (a.equals("addMucRoom")) {
			room = api.newRec(r, "roomId");
			room.addProperty("roomName", r.arg("roomName"));
			room.addProperty("isGroup", "0");
			JsonArray ms = new JsonArray();
			ms.add(member(room, me, s(r.user, "name"), "1"));
			for (JsonElement m : r.arr("items"))
				if (!me.equals(s(m.getAsJsonObject(), "account"))) ms.add(member(room, s(m.getAsJsonObject(), "account"), s(m.getAsJsonObject(), "employeeName"), "0"));
			room.add("members", ms);
			api.insert("room", room);
			JsonObject o = ok();
			o.addProperty("roomId", s(room, "roomId"));
			o.add("items", ms);
			return o;
		}
		if (a.equals("getMucRoomList")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject x : api.all("room"))
				if (mem(x, me) != null) {
					JsonObject y = x.deepCopy();
					y.remove("members");
					rows.add(y);
				}
			return Custom.page(api, r, rows, "items");
		}
		if (a.startsWith("upload")) {
			if (r.files.isEmpty()) return err("101", "参数错误");
			JsonObject o = ok();
			o.addProperty("url", api.srv.store(r, r.files.get(0)));
			return o;
		}
		if (room == null || mem(room, me) == null) return err("106", "没有数据");
		JsonArray ms = room.getAsJsonArray("members");
		synchronized (api) {
			if (a.equals("getMucRoomDetail")) {
				JsonObject o = ok();
				o.addProperty("roomId", s(room, "roomId"));
				o.addProperty("isGroup", s(room, "isGroup"));
				o.add("items", ms.deepCopy());
				return o;
			}
			if (a.equals("addMucRoomMember")) {
				for (JsonElement m : r.arr("items"))
					if (mem(room, s(m.getAsJsonObject(), "account")) == null)
						ms.add(member(room, s(m.getAsJsonObject(), "account"), s(m.getAsJsonObject(), "employeeName"), "0"));
			} else if (a.equals("removeMucRoomMember")) {
				if (!me.equals(s(room, "ownerAccount"))) return err("101", "无权限");
				for (JsonElement m : r.arr("items")) ms.remove(mem(room, s(m.getAsJsonObject(), "account")));
			} else if (a.equals("quitMucRoomMember")) ms.remove(mem(room, me));
			else if (a.equals("changeMucRoomName")) room.addProperty("roomName", r.arg("roomName"));
			else if (a.equals("changeMucRoomMemberRec")) mem(room, me).addProperty("isRec", r.arg("isRec"));
			else if (a.equals("saveMucRoomToGroup")) room.addProperty("isGroup", r.arg("isGroup"));
			else if (a.equals("deleteMucRoom")) {
				if (!me.equals(s(room, "ownerAccount"))) return err("101", "无权限");
				api.remove("room", room);
			}
		}
		return ok();
	}

	static JsonObject member(JsonObject room, String acct, String name, String owner) {
		JsonObject m = new JsonObject();
		m.addProperty("roomId", s(room, "roomId"));
		m.addProperty("account", acct);
		m.addProperty("employeeName", name);
		m.addProperty("isOwner", owner);
		m.addProperty("isRec", "1");
		m.addProperty("state", "1");
		return m;
	}

	static JsonObject mem(JsonObject room, String acct) {
		if (!room.has("members")) return null;
		for (JsonElement m : room.getAsJsonArray("members"))
			if (acct.equals(s(m.getAsJsonObject(), "account"))) return m.getAsJsonObject();
		return null;
	}

	static boolean visible(Api api, Req r, JsonObject w) {
		String me = r.me(), owner = s(w, "ownerAccount");
		if (me.equals(owner)) return true;
		JsonArray pl = w.has("purviewList") && w.get("purviewList").isJsonArray() ? w.getAsJsonArray("purviewList") : new JsonArray();
		if (pl.size() == 0) return Custom.friend(api, owner, me) != null;
		for (JsonElement e : pl) {
			String t = s(e.getAsJsonObject(), "purviewType"), v = s(e.getAsJsonObject(), "purviewValue");
			JsonObject ou = api.user(owner);
			if (t.equals("1") && (Custom.friend(api, owner, me) != null || Api.company(ou).equals(Api.company(r.user)))) return true;
			if (t.equals("3")) {
				JsonObject room = api.find("room", "roomId", v);
				if (room != null && mem(room, me) != null) return true;
			}
			if (t.equals("4") && v.equals(me)) return true;
			if (t.equals("5") && Api.company(ou).equals(Api.company(r.user))) return true;
			if (t.equals("6") && Custom.friend(api, owner, me) != null) return true;
		}
		return false;
	}

	static JsonObject weibo(Api api, Req r, String a) {
		String me = r.me();
		JsonObject w = api.find("weibo", "busiweiboId", r.arg("busiweiboId"));
		if (a.startsWith("get") && a.contains("List")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String who = a.equals("getMyBusiWeiboList") ? me : a.equals("getOtherBusiWeiboList") ? r.arg("ownerAccount") : null;
			for (JsonObject x : api.all("weibo"))
				if ((who == null || who.equals(s(x, "ownerAccount"))) && visible(api, r, x)) rows.add(x);
			if (a.contains("Amount")) {
				JsonObject o = ok();
				o.addProperty("count", rows.size());
				return o;
			}
			return Custom.page(api, r, rows, "items");
		}
		if (a.equals("saveOrUpdateBusiWeibo") || a.equals("forwardBusiWeibo")) {
			boolean fwd = a.startsWith("forward");
			JsonObject n = w != null && !fwd && me.equals(s(w, "ownerAccount")) ? w : api.newRec(r, "busiweiboId");
			for (String k : new String[] { "title", "contents", "locationx", "locationy", "locationName" })
				n.addProperty(k, fwd ? s(w, k) : r.arg(k));
			n.add("purviewList", r.arr("purviewList"));
			n.addProperty("forwardFlag", fwd ? "1" : "0");
			n.addProperty("forwardNote", r.arg("forwardNote"));
			n.addProperty("fromOwnerAccount", fwd ? s(w, "ownerAccount") : "");
			n.addProperty("fromEmployeeName", fwd ? s(w, "employeeName") : "");
			n.addProperty("fromBusiWeiboId", fwd ? s(w, "busiweiboId") : "");
			for (String k : new String[] { "imageList", "mediaList", "attachList", "commentList" })
				if (!n.has(k)) n.add(k, fwd && w != null && w.has(k) && !k.equals("commentList") ? w.get(k).deepCopy() : new JsonArray());
			if (fwd && w == null) return err("106", "没有数据");
			if (!api.all("weibo").contains(n)) api.insert("weibo", n);
			JsonObject o = ok();
			o.addProperty("busiweiboId", s(n, "busiweiboId"));
			return o;
		}
		if (w == null || !visible(api, r, w)) return err("106", "没有数据");
		if (a.equals("getBusiWeiboDetailById")) {
			JsonObject o = ok();
			for (Map.Entry<String, JsonElement> e : w.entrySet()) o.add(e.getKey(), e.getValue());
			return o;
		}
		if (a.equals("replyBusiWeibo")) {
			JsonObject c = new JsonObject();
			c.addProperty("busiCommentId", api.nextId());
			c.addProperty("replyDate", now());
			c.addProperty("replyUsername", s(r.user, "name"));
			c.addProperty("replyAccount", me);
			c.addProperty("replyToUsername", r.arg("replyToUsername"));
			c.addProperty("replyToAccount", r.arg("replyToAccount"));
			c.addProperty("comments", r.arg("comments"));
			synchronized (api) {
				w.getAsJsonArray("commentList").add(c);
			}
			JsonObject o = ok();
			o.addProperty("busiweiboId", s(w, "busiweiboId"));
			o.add("commentList", w.getAsJsonArray("commentList").deepCopy());
			return o;
		}
		if (a.equals("deleteBusiWeibo")) {
			if (!me.equals(s(w, "ownerAccount"))) return err("101", "无权限");
			api.remove("weibo", w);
			return ok();
		}
		if (a.equals("uploadBusiWeiboFileById")) return Custom.attach(api, r, null, w);
		return err("101", "未知请求");
	}

	static JsonObject cards(Api api, Req r) {
		String me = r.me(), since = r.arg("reqTime");
		JsonObject o = ok();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		JsonArray ex = new JsonArray(), inv = new JsonArray();
		for (JsonObject c : api.all("card")) {
			if (s(c, "deleted").equals("1")) {
				if (me.equals(s(c, "_owner")) && s(c, "updateTime").compareTo(since) >= 0) {
					JsonObject i = new JsonObject();
					i.addProperty("cardsId", s(c, "cardsId"));
					inv.add(i);
				}
				continue;
			}
			if (!me.equals(s(c, "_owner")) || s(c, "updateTime").compareTo(since) < 0) continue;
			if (!r.arg("cardsGroupId").isEmpty() && !r.arg("cardsGroupId").equals(s(c, "cardsGroupId"))) continue;
			JsonObject row = api.project(r, c, Endpoints.CARD);
			if (s(c, "exchange").equals("1")) {
				row.addProperty("isEdit", "Yes");
				row.addProperty("isValidate", 1);
				ex.add(row);
			} else rows.add(row);
		}
		JsonObject l = Custom.page(api, r, rows, "items");
		o.add("items", l.get("items"));
		o.add("totalpage", l.get("totalpage"));
		o.add("currentpage", l.get("currentpage"));
		o.addProperty("requestTime", now());
		o.add("invalidates", inv);
		o.add("exchanges", ex);
		return o;
	}

	static JsonObject handle(Api api, Req r) {
		String p = r.path, me = r.me();
		if (p.equals("common-Common-getDictList")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject d : api.all("dict"))
				if (s(d, "dictype").equals(r.arg("dictype"))) rows.add(d);
			JsonObject o = ok();
			JsonArray a = new JsonArray();
			for (JsonObject d : rows) a.add(d);
			o.add("items", a);
			return o;
		}
		if (p.equals("order-ProductOrder-getProductOrderById")) {
			JsonObject ord = api.find("order", "orderId", r.arg("orderId"));
			if (ord == null) return err("106", "没有数据");
			JsonObject it = api.project(r, ord, "orderCode:orderId,creatorAccount:_owner,createrHeadimg:@employee.headerImg(_owner),creatorCompanyName:@company.name(_co),"
					+ "ownerName:creatorName,ownerAccount:_owner,ownerHeadimg:@employee.headerImg(_owner),opList:projectProductList[],pcDetailList[],logisticsUrl,logisticsName,logisticsCode,logisticsDate,notes,title,totalCount");
			String st = s(ord, "stateFlag");
			boolean mine = me.equals(s(ord, "_owner")), open = st.equals("1");
			it.addProperty("flag", (mine && open ? "1" : "0") + (mine && !st.equals("3") ? "1" : "0") + (mine ? "1" : "0") + (mine && open ? "1" : "0"));
			if (!s(ord, "logisticsCode").isEmpty()) it.addProperty("logisticsUrl", r.base + "/client/express.do?orderId=" + s(ord, "orderId"));
			JsonObject o = ok();
			o.add("items", it);
			return o;
		}
		if (p.equals("order-ProductOrder-operate")) {
			JsonObject ord = api.find("order", "orderId", r.arg("orderId"));
			if (ord == null) return err("106", "没有数据");
			String t = r.arg("type");
			if (t.equals("2")) api.remove("order", ord);
			else if (t.equals("3")) ord.addProperty("stateFlag", "3");
			else if (t.equals("10")) {
				for (String k : new String[] { "favorableCount", "logisticsName", "logisticsType", "logisticsCode" }) ord.addProperty(k, r.arg(k));
				ord.addProperty("logisticsDate", now());
				ord.addProperty("orderType", "1");
			} else return err("101", "参数错误");
			return ok();
		}
		if (p.equals("order-ProductOrder-saveReceipt")) {
			JsonObject ord = api.find("order", "orderId", r.arg("orderId"));
			if (ord == null) return err("106", "没有数据");
			JsonObject pc = new JsonObject();
			pc.addProperty("createDate", r.arg("receiptDate"));
			pc.addProperty("contractAmount", r.arg("contractAmount"));
			pc.addProperty("notes", r.arg("notes"));
			synchronized (api) {
				if (!ord.has("pcDetailList")) ord.add("pcDetailList", new JsonArray());
				ord.getAsJsonArray("pcDetailList").add(pc);
			}
			return ok();
		}
		if (p.equals("express") || p.equals("order-ProductOrder-viewLogistics")) {
			JsonObject ord = api.find("order", "orderId", r.arg("orderId"));
			JsonObject o = new JsonObject();
			if (ord == null || s(ord, "logisticsCode").isEmpty()) {
				o.addProperty("status", "201");
				o.addProperty("message", "单号不存在");
				return o;
			}
			o.addProperty("status", "200");
			o.addProperty("message", "ok");
			o.addProperty("state", "0");
			JsonArray d = new JsonArray();
			JsonObject x = new JsonObject();
			x.addProperty("time", s(ord, "logisticsDate"));
			x.addProperty("context", s(ord, "logisticsName") + " 已揽收 " + s(ord, "logisticsCode"));
			d.add(x);
			o.add("data", d);
			return o;
		}
		if (p.equals("workflow-Workflow-deal")) {
			JsonObject wf = api.find("workflow", "id", r.arg("workflowId"));
			if (wf == null) return err("106", "没有数据");
			String f = r.arg("dealFlag"), next = r.arg("nextHandleId");
			JsonObject h = new JsonObject();
			String hid = api.nextId();
			h.addProperty("id", hid);
			h.addProperty("handleDate", now());
			h.addProperty("handlerName", s(r.user, "name"));
			h.addProperty("handleContent", r.arg("handleContent"));
			h.add("handleFileList", new JsonArray());
			synchronized (api) {
				if (!wf.has("handleList")) wf.add("handleList", new JsonArray());
				wf.getAsJsonArray("handleList").add(h);
				wf.addProperty("status", f.equals("agree") ? "同意" : f.equals("transfer") || f.equals("disAgreeUp") ? "待审批" : "驳回");
				wf.addProperty("approver", f.equals("transfer") ? next : f.equals("disAgreeUp") ? s(wf, "prevApprover") : "");
				wf.addProperty("prevApprover", s(r.user, "id"));
			}
			JsonObject o = ok();
			o.addProperty("workflowHandleId", hid);
			return o;
		}
		if (p.equals("workflow-Workflow-list") || p.equals("workflow-Workflow-dispatchlist")) {
			boolean todo = "todoList".equals(r.arg("flag")), wf = p.endsWith("list") && !p.endsWith("dispatchlist");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String myId = s(r.user, "id"), kw = r.arg("keyWord");
			for (JsonObject x : api.all(wf ? "workflow" : "dispatch")) {
				if (!Api.company(r.user).equals(s(x, "_co")) || !x.toString().contains(kw)) continue;
				boolean mine = me.equals(s(x, "_owner"));
				boolean cc = s(x, "circularizeIds").contains(myId + ",") || s(x, "circularIds").contains(myId + ",");
				if (!todo ? mine : wf ? myId.equals(s(x, "approver")) || cc : !mine && (cc || s(x, "circularizeIds").isEmpty())) {
					JsonObject y = x.deepCopy();
					if (!wf) y.addProperty("readedFlag", s(x, "readed").contains("\"" + myId + "\"") ? "1" : "0");
					rows.add(y);
				}
			}
			JsonObject o = Custom.page(api, r, rows, wf ? "workflowList" : "workflowDispatchList");
			o.addProperty("totalpage", Integer.parseInt(o.get("totalpage").getAsString()));
			return o;
		}
		if (p.equals("workflow-Workflow-readDispatch")) {
			JsonObject d = api.find("dispatch", "id", r.arg("id"));
			if (d == null) return err("106", "没有数据");
			synchronized (api) {
				if (!d.has("readed")) d.add("readed", new JsonArray());
				d.getAsJsonArray("readed").add(s(r.user, "id"));
			}
			return ok();
		}
		if (p.equals("workflow-Workflow-getDispatchInfo")) {
			JsonObject d = api.find("dispatch", "id", r.arg("id"));
			if (d == null) return err("106", "没有数据");
			JsonObject o = ok();
			for (Map.Entry<String, JsonElement> e : d.entrySet()) o.add(e.getKey(), e.getValue());
			JsonArray rd = new JsonArray(), un = new JsonArray();
			for (JsonObject u : api.all("employee"))
				if (Api.company(u).equals(s(d, "_co")) && !s(u, "account").equals(s(d, "_owner"))
						&& (s(d, "circularizeIds").isEmpty() || ("," + s(d, "circularizeIds")).contains("," + s(u, "id") + ",")))
					(s(d, "readed").contains("\"" + s(u, "id") + "\"") ? rd : un).add(s(u, "name"));
			o.add("readedList", rd);
			o.add("unReadedList", un);
			if (!o.has("imageList")) o.add("imageList", new JsonArray());
			return o;
		}
		if (p.equals("attendance-Attendance-queryTeamList")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String m = r.arg("searchMonth").length() >= 7 ? r.arg("searchMonth").substring(0, 7) : now().substring(0, 7), ids = r.arg("employeeId");
			for (JsonObject u : api.all("employee")) {
				if (!Api.company(u).equals(Api.company(r.user)) || (!ids.isEmpty() && !("," + ids + ",").contains("," + s(u, "id") + ","))) continue;
				int mt = 0, ext = 0;
				for (JsonObject d : api.all("daily"))
					if (s(d, "_owner").equals(s(u, "account")) && s(d, "reportstartdate").startsWith(m) && !s(d, "customerId").isEmpty()) mt++;
				for (JsonObject c : api.all("customer"))
					if (s(c, "_owner").equals(s(u, "account")) && s(c, "createDate").startsWith(m)) ext++;
				JsonObject x = new JsonObject();
				x.addProperty("employeeId", s(u, "id"));
				x.addProperty("employeeName", s(u, "name"));
				x.addProperty("imgUrl", s(u, "headerImg"));
				x.addProperty("employeeImgUrl", s(u, "headerImg"));
				x.addProperty("custMaintain", String.valueOf(mt));
				x.addProperty("custExtends", String.valueOf(ext));
				rows.add(x);
			}
			return Custom.page(api, r, rows, "teamitems");
		}
		if (p.equals("attendance-Attendance-queryAttendanceListNew")) {
			String who = r.arg("employeeId").isEmpty() ? me : s(api.user(r.arg("employeeId")), "account");
			String m = r.arg("searchDate").length() >= 7 ? r.arg("searchDate").substring(0, 7) : now().substring(0, 7);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject x : api.all("attendance"))
				if (who.equals(s(x, "_owner")) && s(x, "createdatetime").startsWith(m)) rows.add(x);
			JsonObject o = Custom.page(api, r, rows, "attendanceitems");
			JsonObject u = api.user(who);
			o.addProperty("servertime", now());
			o.addProperty("creatorName", s(u, "name"));
			o.addProperty("headimg", s(u, "headerImg"));
			return o;
		}
		if (p.startsWith("report-Report-") && !p.endsWith("List") && !p.endsWith("DepartmentId")) return Stats.report(api, r, p.substring(14));
		if (p.startsWith("sale-SaleStatis-") || p.equals("sale-Sale-getIncomeAmount")) return Stats.report(api, r, p.substring(p.lastIndexOf('-') + 1));
		if (p.equals("customer-Customer-getClientCustStatis") || p.equals("customer-Customer-getAmountDetail") || p.equals("customer-Customer-getMaintainAmount"))
			return Stats.report(api, r, p.substring(18));
		if (p.equals("weekly-Weekly-getReceivables") || p.equals("month-Month-getMonthlyReceivables")) {
			double sum = 0;
			for (JsonObject sd : api.all("saledata"))
				if (s(sd, "projectId").equals(r.arg("projectId")) || s(sd, "projectname").equals(s(api.find("project", "id", r.arg("projectId")), "projectname")))
					for (JsonElement rc : sd.has("receiptList") ? sd.getAsJsonArray("receiptList") : new JsonArray()) sum += Stats.num(s(rc.getAsJsonObject(), "receiptdetail"));
			JsonObject o = ok();
			o.addProperty("receivables", String.valueOf(sum));
			return o;
		}
		if (p.equals("customer-Customer-getOwnpropertyList")) {
			JsonObject o = ok();
			JsonArray a = new JsonArray();
			for (JsonObject x : api.all("property"))
				if (s(x, "_co").equals(Api.company(r.user))) a.add(x);
			if (a.size() == 0) return err("115", "没有变化");
			o.add("propertylist", a);
			return o;
		}
		if (p.equals("customer-Customer-addUpdateOwnpropertyList")) {
			for (JsonElement e : r.arr("propertylist")) {
				JsonObject n = e.getAsJsonObject().deepCopy();
				n.addProperty("_co", Api.company(r.user));
				for (JsonObject x : api.all("property"))
					if (s(x, "_co").equals(Api.company(r.user)) && s(x, "propertykey").equals(s(n, "propertykey"))) api.remove("property", x);
				api.insert("property", n);
			}
			return ok();
		}
		if (p.equals("activity-ProvinceCity-getProvinceCityList") || p.equals("activity-Advert-getAdverts")) {
			boolean prov = p.contains("Province");
			JsonObject o = ok();
			JsonElement v = api.seed.get(prov ? "provincelist" : "advertList");
			if (!r.arg("updatetime").isEmpty() && r.arg("updatetime").equals(api.seedObj("version").has("dataTime") ? s(api.seedObj("version"), "dataTime") : "")) return err("115", "没有变化");
			o.addProperty(prov ? "updateTime" : "updatetime", s(api.seedObj("version"), "dataTime"));
			o.add(prov ? "provincelist" : "advertList", v == null ? new JsonArray() : v);
			return o;
		}
		if (p.equals("activity-Room-getRoomEmployeeList")) {
			JsonObject pres = null;
			for (JsonObject x : api.all("roomPresence"))
				if (me.equals(s(x, "_owner"))) pres = x;
			if (pres == null) pres = api.insert("roomPresence", api.newRec(r, "id"));
			pres.addProperty("roomNum", r.arg("roomNum"));
			pres.addProperty("locationX", r.arg("locationX"));
			pres.addProperty("locationY", r.arg("locationY"));
			pres.addProperty("time", System.currentTimeMillis());
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject x : api.all("roomPresence"))
				if (!x.equals(pres) && s(x, "roomNum").equals(r.arg("roomNum")) && System.currentTimeMillis() - x.get("time").getAsLong() < 60000
						&& Math.abs(Stats.num(s(x, "locationX")) - Stats.num(r.arg("locationX"))) < 0.05 && Math.abs(Stats.num(s(x, "locationY")) - Stats.num(r.arg("locationY"))) < 0.05) {
					JsonObject u = api.user(s(x, "_owner")), y = new JsonObject();
					y.addProperty("employeeName", s(u, "name"));
					y.addProperty("employeeUrl", s(u, "headerImg"));
					y.addProperty("employeeCompanyName", s(api.find("company", "id", s(u, "company")), "name"));
					y.addProperty("employeeDepartmentName", s(u, "departmentName"));
					y.addProperty("employeeAccount", s(u, "account"));
					rows.add(y);
				}
			JsonObject o = Custom.page(api, r, rows, "roomEmployees");
			if (rows.isEmpty()) o.addProperty("code", "100"); // an empty room is a room, not an error
			return o;
		}
		if (p.equals("activity-Room-removeFromRoom")) {
			for (JsonObject x : api.all("roomPresence"))
				if (me.equals(s(x, "_owner"))) api.remove("roomPresence", x);
			return ok();
		}
		if (p.equals("activity-Comact-adt")) {
			JsonObject x = api.find("activity", "id", r.arg("id"));
			JsonObject o = x == null ? err("106", "没有数据") : ok();
			o.addProperty("actflag", x == null ? "0" : "1");
			o.addProperty("actdesc", s(x, "desc"));
			return o;
		}
		if (p.equals("opinion-Opinion-requestHelpByKey")) {
			JsonObject o = ok();
			o.addProperty("content", s(api.find("help", "userkey", r.arg("userkey")), "content"));
			return o;
		}
		if (p.equals("opinion-Opinion-requestHelp")) {
			if (!Api.s(r.user, "email").contains("@")) return err("101", "请先填写邮箱");
			api.insert("helpRequest", api.newRec(r, "id"));
			System.out.println("[MAIL] to " + s(r.user, "email") + ": 企业版资料");
			return ok();
		}
		if (p.equals("daily-Daily-attentEmployee") || p.equals("daily-Daily-cancelAttentEmployee")) {
			String key = "2".equals(r.arg("attendFlag")) ? "monthCare" : "weeklyCare";
			JsonObject c = null;
			for (JsonObject x : api.all("care"))
				if (me.equals(s(x, "_owner")) && s(x, "creatorId").equals(r.arg("creatorId"))) c = x;
			if (c == null) {
				c = new JsonObject();
				c.addProperty("_owner", me);
				c.addProperty("creatorId", r.arg("creatorId"));
				api.insert("care", c);
			}
			c.addProperty(key, p.endsWith("attentEmployee") && !p.contains("cancel") ? "1" : "0");
			return ok();
		}
		if (p.equals("daily-Daily-getEmployeeList") || p.equals("daily-Daily-getAttentEmployeeList") || p.equals("daily-Daily-findShareList")
				|| p.equals("report-Report-getEmployeeListByDepartmentId")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject u : api.all("employee")) {
				if (!Api.company(u).equals(Api.company(r.user)) || !u.toString().contains(r.arg("q"))) continue;
				if (!r.arg("departmentId").isEmpty() && !r.arg("departmentId").equals(s(u, "departmentId"))) continue;
				JsonObject c = null;
				for (JsonObject x : api.all("care"))
					if (me.equals(s(x, "_owner")) && s(x, "creatorId").equals(s(u, "id"))) c = x;
				JsonObject y = new JsonObject();
				for (String[] k : new String[][] { { "employeeId", "id" }, { "employeeid", "id" }, { "employeeName", "name" }, { "employeename", "name" },
						{ "employeeDepartmentName", "departmentName" }, { "employeeDepartName", "departmentName" }, { "employeeImgUrl", "headerImg" },
						{ "imgurl", "headerImg" }, { "employeeTelephoneNo", "phone" }, { "phone", "phone" }, { "departmentid", "departmentId" },
						{ "departmentcode", "departmentCode" }, { "departmentname", "departmentName" } })
					y.addProperty(k[0], s(u, k[1]));
				y.addProperty("monthCare", c == null || s(c, "monthCare").isEmpty() ? "0" : s(c, "monthCare"));
				y.addProperty("weeklyCare", c == null || s(c, "weeklyCare").isEmpty() ? "0" : s(c, "weeklyCare"));
				rows.add(y);
			}
			return Custom.page(api, r, rows, p.endsWith("ShareList") || p.startsWith("report") ? "items" : "employeesList");
		}
		if (p.equals("report-Report-getDeptmentList")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject d : api.all("department"))
				if (s(d, "_co").equals(Api.company(r.user))) rows.add(d);
			return Custom.page(api, r, rows, "items");
		}
		return Hooks.handle(api, r);
	}
}
