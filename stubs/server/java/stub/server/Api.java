// Stands in for the company server's business logic: one generic engine over an in-memory store (seeded from
// stubs/server/seed.json) driven by the endpoint table in Endpoints, plus the few calls with their own rules.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.AppServer.Req;

class Api {
	static final String[] KW = { "q", "keyWords", "keyWord", "keyword", "searchContent" };
	static final String CONTROL = ",currentpage,flag,username,data,isnew,signiture,q,keywords,keyword,searchcontent,id,";

	static class Ep {
		String kind, ent, listKey = "items", idArg = "id", idRec = "id", fields = "", req = "", set = "", scope = "", ret = "", wrap = "", uniq = "", extra = "", date = "", match = "";
	}

	final AppServer srv;
	final Map<String, List<JsonObject>> db = new LinkedHashMap<String, List<JsonObject>>();
	final Map<String, Ep> table = new HashMap<String, Ep>();
	JsonObject seed;
	int seq = 1000;

	Api(AppServer srv) throws Exception {
		this.srv = srv;
		String path = System.getProperty("ibu.server.seed", "stubs/server/seed.json");
		File f = new File(path);
		if (!f.isFile()) f = new File(new File(System.getProperty("user.dir")).getParentFile(), "main/" + path);
		seed = AppServer.json(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet())
			if (e.getValue().isJsonArray()) {
				List<JsonObject> l = list(e.getKey());
				for (JsonElement x : e.getValue().getAsJsonArray()) {
					JsonObject o = x.getAsJsonObject();
					if (o.has("company") && !o.has("_co")) o.addProperty("_co", s(o, "company"));
					if (o.has("owner") && !o.has("_owner")) o.addProperty("_owner", s(o, "owner"));
					l.add(o);
				}
			}
		for (String line : Endpoints.TABLE) {
			String[] p = line.trim().split(" +");
			Ep e = new Ep();
			e.kind = p[1];
			e.ent = p[2];
			for (int i = 3; i < p.length; i++) {
				String k = p[i].substring(0, p[i].indexOf('=')), v = p[i].substring(p[i].indexOf('=') + 1);
				if (k.equals("k")) e.listKey = v;
				else if (k.equals("id")) {
					e.idArg = v.split(":")[0];
					e.idRec = v.contains(":") ? v.split(":")[1] : e.idArg;
				} else if (k.equals("f")) e.fields = v;
				else if (k.equals("r")) e.req = v;
				else if (k.equals("s")) e.set = v;
				else if (k.equals("sc")) e.scope = v;
				else if (k.equals("ret")) e.ret = v;
				else if (k.equals("w")) e.wrap = v;
				else if (k.equals("u")) e.uniq = v;
				else if (k.equals("x")) e.extra = v;
				else if (k.equals("d")) e.date = v;
				else if (k.equals("m")) e.match = v;
			}
			table.put(p[0], e);
		}
	}

	// ---- store ----

	synchronized List<JsonObject> list(String ent) {
		List<JsonObject> l = db.get(ent);
		if (l == null) db.put(ent, l = new ArrayList<JsonObject>());
		return l;
	}

	synchronized List<JsonObject> all(String ent) {
		return new ArrayList<JsonObject>(list(ent));
	}

	JsonObject seedObj(String k) {
		return seed.has(k) && seed.get(k).isJsonObject() ? seed.getAsJsonObject(k) : new JsonObject();
	}

	synchronized JsonObject find(String ent, String field, String v) {
		if (v == null || v.isEmpty()) return null;
		for (String en : ent.split("\\|"))
			for (JsonObject o : list(en))
				if (v.equals(s(o, field))) return o;
		return null;
	}

	JsonObject user(String acct) {
		JsonObject u = find("employee", "account", acct);
		return u != null ? u : find("employee", "id", acct);
	}

	synchronized String nextId() {
		return String.valueOf(++seq);
	}

	synchronized JsonObject insert(String ent, JsonObject o) {
		list(ent).add(o);
		return o;
	}

	synchronized boolean remove(String ent, JsonObject o) {
		return list(ent).remove(o);
	}

	// ---- replies ----

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("code", "100");
		o.addProperty("tip", "操作成功");
		return o;
	}

	static JsonObject err(String code, String tip) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("tip", tip);
		return o;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- dispatch ----

	JsonObject call(Req r) {
		JsonObject c = Custom.handle(this, r);
		if (c != null) return c;
		Ep e = table.get(r.path);
		if (e == null) e = guess(r.path);
		if (e == null) return err("101", "未知请求");
		return run(r, e);
	}

	/** An endpoint not in the table: kind from its verb, entity from its controller. */
	Ep guess(String path) {
		String[] p = path.split("-");
		if (p.length < 3) return null;
		Ep e = new Ep();
		e.ent = p[1].toLowerCase();
		String a = p[2].toLowerCase();
		e.kind = a.contains("delete") || a.startsWith("remove") || a.startsWith("del") ? "X"
				: a.contains("list") || a.startsWith("search") ? "L"
						: a.startsWith("get") || a.contains("info") || a.contains("detail") ? "D" : a.startsWith("count") ? "C" : "A";
		return e;
	}

	JsonObject run(Req r, Ep e) {
		for (String k : e.req.split(","))
			if (!k.isEmpty() && r.arg(k).trim().isEmpty() && !(r.data.has(k) && !r.data.get(k).isJsonPrimitive() && !r.data.get(k).isJsonNull()))
				return err("101", "参数错误");
		if (e.kind.equals("L")) return listReply(r, e, rows(r, e));
		if (e.kind.equals("C")) {
			JsonObject o = ok();
			o.addProperty("count", rows(r, e).size());
			return o;
		}
		JsonObject rec = find(e.ent, e.idRec, r.arg(e.idArg));
		if (e.kind.equals("D")) {
			if (rec == null) return err("106", "没有数据");
			JsonObject o = ok(), row = project(r, rec, e.fields);
			if (!row.has("nextHandles")) {
				JsonArray nh = new JsonArray();
				for (JsonObject u : all("employee"))
					if (company(u).equals(company(r.user)) && s(u, "approver").equals("1") && !u.equals(r.user)) {
						JsonObject h = new JsonObject();
						h.addProperty("id", s(u, "id"));
						h.addProperty("name", s(u, "name"));
						nh.add(h);
					}
				row.add("nextHandles", nh);
			}
			if (e.wrap.isEmpty()) for (Map.Entry<String, JsonElement> x : row.entrySet()) o.add(x.getKey(), x.getValue());
			else o.add(e.wrap, row);
			extra(r, o, e);
			return o;
		}
		if (e.kind.equals("X")) {
			if (rec == null || !remove(e.ent, rec)) return err("106", "没有数据");
			return ok();
		}
		if (e.kind.equals("Z")) return err("101", "支付未完成");
		if (e.kind.equals("U") && rec == null) return err("106", "没有数据");
		if (e.kind.equals("F")) return Custom.attach(this, r, e, rec);
		if (e.kind.equals("P")) return approve(r, e, rec);
		if (e.kind.equals("S")) return submit(r, e, rec);
		if (!e.uniq.isEmpty() && rec == null && find(e.ent, e.uniq, r.arg(e.uniq)) != null) return err("506", "已存在");
		boolean add = rec == null;
		if (add) rec = newRec(r, e.idRec);
		String id = s(rec, e.idRec);
		copyArgs(r, rec);
		rec.addProperty(e.idRec, id);
		apply(r, rec, e.set);
		Hooks.post(this, r, e, rec);
		if (add) insert(e.ent, rec);
		JsonObject o = r.files.isEmpty() ? ok() : Custom.attach(this, r, e, rec);
		for (String k : e.ret.split(","))
			if (!k.isEmpty()) o.addProperty(k, s(rec, e.idRec));
		return o;
	}

	JsonObject newRec(Req r, String idKey) {
		JsonObject rec = new JsonObject();
		String id = nextId();
		rec.addProperty(idKey, id);
		if (!idKey.equals("id")) rec.addProperty("id", id);
		JsonObject u = r.user;
		String name = s(u, "name"), now = now();
		rec.addProperty("_owner", r.me());
		rec.addProperty("ownerId", s(u, "id"));
		rec.addProperty("_co", company(u));
		for (String k : new String[] { "ownername", "ownerName", "proposer", "applyer", "creator", "creatorName", "createname", "employeeName", "changer", "applyUser" })
			rec.addProperty(k, name);
		for (String k : new String[] { "proposerid", "creatorId", "ownerid", "employeeId" })
			rec.addProperty(k, s(u, "id"));
		for (String k : new String[] { "createDate", "reqtime", "time", "createTime", "applyDate", "pubDate", "updateTime", "createtime" })
			rec.addProperty(k, now);
		rec.addProperty("ownerAccount", r.me());
		return rec;
	}

	static String company(JsonObject u) {
		return u == null ? "" : s(u, "company").isEmpty() ? "p:" + s(u, "account") : s(u, "company");
	}

	void copyArgs(Req r, JsonObject rec) {
		for (Map.Entry<String, String> x : r.params.entrySet())
			if (!",username,data,signiture,".contains("," + x.getKey() + ",")) rec.addProperty(x.getKey(), x.getValue());
		for (Map.Entry<String, JsonElement> x : r.data.entrySet())
			rec.add(x.getKey().trim(), x.getValue());
	}

	/** s=a:value;b:value where value is literal or @now/@me/@myname/@myid/@arg.x/@field.x/@lookup ent.field(x). */
	void apply(Req r, JsonObject rec, String set) {
		for (String kv : set.split(";")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf(':');
			rec.add(kv.substring(0, i), val(r, rec, kv.substring(i + 1)));
		}
	}

	JsonElement val(Req r, JsonObject rec, String v) {
		if (v.equals("@now")) return new JsonPrimitive(now());
		if (v.equals("@me")) return new JsonPrimitive(r.me());
		if (v.equals("@myname")) return new JsonPrimitive(s(r.user, "name"));
		if (v.equals("@myid")) return new JsonPrimitive(s(r.user, "id"));
		if (v.equals("[]")) return new JsonArray();
		if (v.startsWith("@arg.")) return new JsonPrimitive(r.arg(v.substring(5)));
		if (v.startsWith("@str.")) return new JsonPrimitive(s(rec, v.substring(5)));
		if (v.startsWith("@day.")) return new JsonPrimitive(day(s(rec, v.substring(5))));
		if (v.startsWith("@week") || v.startsWith("@month.")) {
			String d = day(s(rec, v.substring(v.indexOf('.') + 1)));
			if (d.length() < 10) d = now().substring(0, 10);
			if (v.startsWith("@month.")) return new JsonPrimitive(d.substring(0, 7));
			Calendar c = Calendar.getInstance();
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(d));
			} catch (Exception ignored) {
			}
			c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) + (v.startsWith("@weekend") ? 6 : 0));
			return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + (v.startsWith("@weekend") ? " 23:59:59" : " 00:00:00"));
		}
		if (v.startsWith("@") && v.contains("(")) {
			String ent = v.substring(1, v.indexOf('.')), fld = v.substring(v.indexOf('.') + 1, v.indexOf('(')), key = v.substring(v.indexOf('(') + 1, v.length() - 1);
			String mf = key.contains("/") ? key.substring(key.indexOf('/') + 1) : "id";
			String kv = s(rec, key.contains("/") ? key.substring(0, key.indexOf('/')) : key);
			JsonObject o = find(ent, mf, kv);
			if (o == null && ent.equals("employee")) o = user(kv);
			return o == null || !o.has(fld) ? new JsonPrimitive("") : o.get(fld);
		}
		if (v.startsWith("@")) return rec.has(v.substring(1)) ? rec.get(v.substring(1)) : new JsonPrimitive("");
		return new JsonPrimitive(v);
	}

	/** A row: the record plus fields f=a,b:c|d,e:@ent.x(k),g=lit,h[] (missing keys become "" or []). */
	JsonObject project(Req r, JsonObject rec, String fields) {
		JsonObject o = rec.deepCopy();
		o.remove("password");
		o.remove("_co");
		if (rec.has("_owner") && !rec.has("isedit")) o.addProperty("isedit", r.me().equals(s(rec, "_owner")) ? "true" : "false");
		for (String f : fields.split(",")) {
			if (f.isEmpty()) continue;
			boolean arr = f.endsWith("[]");
			if (arr) f = f.substring(0, f.length() - 2);
			String out = f, src = f;
			if (f.contains("=")) {
				o.addProperty(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
				continue;
			}
			if (f.contains(":")) {
				out = f.substring(0, f.indexOf(':'));
				src = f.substring(f.indexOf(':') + 1);
			}
			JsonElement v = null;
			for (String alt : src.split("\\|")) {
				JsonElement x = alt.startsWith("@") ? val(r, rec, alt) : rec.get(alt);
				if (x != null && !x.isJsonNull() && !(x.isJsonPrimitive() && x.getAsString().isEmpty())) {
					v = x;
					break;
				}
			}
			o.add(out, v != null ? v : arr ? new JsonArray() : new JsonPrimitive(""));
		}
		return o;
	}

	void extra(Req r, JsonObject o, Ep e) {
		for (String k : e.extra.split(",")) {
			if (k.equals("isedit")) o.addProperty(k, r.arg("employeeId").isEmpty() || r.arg("employeeId").equals(s(r.user, "id")));
			else if (k.equals("username")) o.addProperty(k, s(r.user, "name"));
			else if (k.equals("userid")) o.addProperty(k, s(r.user, "id"));
			else if (!k.isEmpty()) o.add(k, seed.has(k) ? seed.get(k) : new JsonArray());
		}
	}

	/** Rows the caller may see, filtered by scope, date and search keys. */
	List<JsonObject> rows(Req r, Ep e) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		String me = r.me(), myId = s(r.user, "id"), comp = company(r.user);
		String flag = r.arg("flag");
		String[] range = e.date.split("/")[0].split(","); // d=fromArg,toArg/field
		String from = range.length == 2 ? day(r.arg(range[0])) : "", to = range.length == 2 ? day(r.arg(range[1])) : "";
		if (e.ent.equals("employee") && comp.startsWith("p:")) return out;
		for (JsonObject o : all(e.ent)) {
			if (o.has("_co") && !s(o, "_co").equals(comp)) continue;
			String sc = e.scope;
			if (sc.equals("flag")) sc = flag.equals("1") || flag.equals("0") || flag.isEmpty() ? "mine" : flag.equals("3") ? "shared" : "";
			if (sc.equals("flag01")) sc = flag.equals("1") ? "" : "mine";
			if (sc.equals("minesh") && !me.equals(s(o, "_owner")) && !s(o, "shareList").contains("\"" + myId + "\"")) continue;
			if (sc.equals("mine") && !me.equals(s(o, "_owner"))) continue;
			if (sc.equals("shared") && !s(o, "shareList").contains("\"" + myId + "\"")) continue;
			if (sc.equals("todo") && !(myId.equals(s(o, "approver")) && "待审批".equals(s(o, "state")))) continue;
			if (sc.startsWith("eq:")) {
				String[] p = sc.substring(3).split("/");
				String v = p.length > 1 ? r.arg(p[1]) : r.arg(p[0]);
				if (!v.isEmpty() && !s(o, p[0]).equals(v)) continue;
			}
			if (!e.date.isEmpty()) {
				String[] p = e.date.split("/");
				String d = day(r.arg(p[0]));
				if (!d.isEmpty() && p[2].matches("\\d+") && !s(o, p[1]).startsWith(d.substring(0, Math.min(d.length(), Integer.parseInt(p[2]))))) continue;
				if (d.length() == 10 && !p[2].matches("\\d+") && (day(s(o, p[1])).compareTo(d) > 0 || day(s(o, p[2])).compareTo(d) < 0)) continue;
				if (!from.isEmpty() && day(s(o, p[1])).compareTo(from) < 0 || !to.isEmpty() && day(s(o, p[1])).compareTo(to) > 0) continue;
			}
			if (matches(r, o, e)) out.add(o);
		}
		return out;
	}

	static String day(String d) {
		String[] p = d.trim().split("[-/ ]");
		if (p.length < 2 || !p[0].matches("\\d{4}")) return "";
		StringBuilder b = new StringBuilder(p[0]);
		for (int i = 1; i < Math.min(3, p.length); i++) b.append('-').append(p[i].length() == 1 ? "0" + p[i] : p[i]);
		return b.toString();
	}

	/** Search keys against the record: m= names the record field a sent key means (a:f contains, a=f equals); 全部 is any; keys the scope or date filter took are not compared again. */
	boolean matches(Req r, JsonObject o, Ep e) {
		String text = o.toString();
		for (String k : KW) {
			String v = r.arg(k).trim();
			if (!v.isEmpty() && !text.contains(v)) return false;
		}
		String[] eq = e.scope.startsWith("eq:") ? e.scope.substring(3).split("/") : new String[] { "" };
		String taken = ("," + e.date.split("/")[0] + "," + eq[eq.length - 1] + ",").toLowerCase();
		for (Map.Entry<String, JsonElement> x : r.data.entrySet()) {
			String k = x.getKey().trim(), f = null;
			for (String m : e.match.split(","))
				if (m.startsWith(k + ":") || m.startsWith(k + "=")) f = m;
			if (CONTROL.contains("," + k.toLowerCase() + ",") || taken.contains("," + k.toLowerCase() + ",") || !x.getValue().isJsonPrimitive() || f == null && !o.has(k)) continue;
			String v = x.getValue().getAsString().trim(), src = f == null ? k : f.substring(k.length() + 1);
			String have = src.startsWith("@") ? val(r, o, src).getAsString() : s(o, src);
			if (!v.isEmpty() && !v.equals("全部") && !(f != null && f.charAt(k.length()) == '=' ? have.equals(v) : have.contains(v))) return false;
		}
		return true;
	}

	JsonObject listReply(Req r, Ep e, List<JsonObject> rows) {
		if (rows.isEmpty()) {
			JsonObject o = err("106", "没有数据");
			o.addProperty("totalpage", "1");
			o.addProperty("currentpage", "1");
			o.add(e.listKey, new JsonArray());
			extra(r, o, e);
			return o;
		}
		java.util.Collections.reverse(rows);
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(r.arg("currentpage").trim()));
		} catch (Exception ignored) {
		}
		int total = (rows.size() + 9) / 10;
		JsonArray items = new JsonArray();
		for (int i = (page - 1) * 10; i < Math.min(rows.size(), page * 10); i++) items.add(project(r, rows.get(i), e.fields));
		JsonObject o = ok();
		o.addProperty("totalpage", String.valueOf(total));
		o.addProperty("currentpage", String.valueOf(page));
		o.add(e.listKey, items);
		extra(r, o, e);
		return o;
	}

	// ---- approvals ----

	JsonObject submit(Req r, Ep e, JsonObject rec) {
		if (rec == null) return err("106", "没有数据");
		String next = r.arg("nextHandleId");
		JsonObject h = user(next);
		if (h == null) h = firstApprover(r);
		if ("0".equals(r.arg("isNeedApproveProject"))) h = null;
		synchronized (this) {
			JsonArray hist = rec.has("approveRecord") ? rec.getAsJsonArray("approveRecord") : new JsonArray();
			JsonObject a = new JsonObject();
			a.addProperty("approver", s(r.user, "name"));
			a.addProperty("resOpinion", "提交");
			a.addProperty("resTime", now());
			hist.add(a);
			rec.add("approveRecord", hist);
			rec.addProperty("state", h == null ? "同意" : "待审批");
			rec.addProperty("resResult", s(rec, "state"));
			rec.addProperty("applicationState", s(rec, "state"));
			rec.addProperty("approver", s(h, "id"));
			rec.addProperty("taskid", nextId());
			rec.addProperty("activityname", s(h, "roles").split(",")[0]);
		}
		return ok();
	}

	JsonObject firstApprover(Req r) {
		for (JsonObject u : all("employee"))
			if (company(u).equals(company(r.user)) && s(u, "approver").equals("1")) return u;
		return r.user;
	}

	JsonObject approve(Req r, Ep e, JsonObject rec) {
		if (rec == null) return err("106", "没有数据");
		if (!s(r.user, "id").equals(s(rec, "approver"))) return err("101", "无审批权限");
		String flag = r.arg("approveFlag"), next = r.arg("nextHandleId");
		JsonArray nh = r.arr("nextHandles");
		if (next.isEmpty() && nh.size() > 0) next = s(nh.get(0).getAsJsonObject(), "id");
		JsonObject h = user(next);
		synchronized (this) {
			JsonArray hist = rec.has("approveRecord") ? rec.getAsJsonArray("approveRecord") : new JsonArray();
			JsonObject a = new JsonObject();
			a.addProperty("approver", s(r.user, "name"));
			a.addProperty("resOpinion", r.arg("apprOpinion"));
			a.addProperty("resTime", now());
			hist.add(a);
			rec.add("approveRecord", hist);
			if (e.ent.equals("project")) {
				JsonArray pa = rec.has("projectApprovalrecord") ? rec.getAsJsonArray("projectApprovalrecord") : new JsonArray();
				JsonObject x = new JsonObject();
				x.addProperty("auditname", s(r.user, "name"));
				x.addProperty("auditContent", r.arg("apprOpinion"));
				x.addProperty("auditDate", now());
				pa.add(x);
				rec.add("projectApprovalrecord", pa);
			}
			String st = "4".equals(flag) ? "驳回" : h != null && !h.equals(r.user) ? "待审批" : "同意";
			rec.addProperty("state", st);
			rec.addProperty("resResult", st);
			rec.addProperty("applicationState", st);
			rec.addProperty("applicateState", st);
			if (st.equals("待审批")) {
				rec.addProperty("approver", s(h, "id"));
				rec.addProperty("taskid", nextId());
				rec.addProperty("activityname", s(h, "roles").split(",")[0]);
			} else rec.addProperty("approver", "");
			if (st.equals("同意") && !s(rec, "ownerid").isEmpty() && e.ent.equals("change")) {
				JsonObject p = find("project", "id", s(rec, "projectid"));
				JsonObject no = user(s(rec, "ownerid"));
				if (p != null && no != null) {
					p.addProperty("_owner", s(no, "account"));
					p.addProperty("ownerId", s(no, "id"));
					p.addProperty("ownername", s(no, "name"));
				}
			}
			if (st.equals("同意") && e.ent.equals("continue")) {
				JsonObject p = find("project", "id", s(rec, "projectid"));
				if (p != null) p.addProperty("protectionPeriodDate", s(rec, "toDate"));
			}
		}
		return ok();
	}

	String shortUrl(Req r) {
		JsonObject u = find("shorturl", "tinyurl", r.arg("tinyurl"));
		JsonObject o = new JsonObject();
		o.addProperty("status", u == null ? -1 : 0);
		o.addProperty("longurl", s(u, "longurl"));
		return o.toString();
	}

	static String month(int delta) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, delta);
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}
}
