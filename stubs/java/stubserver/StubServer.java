/*
 * Stands in for the app's server, which can't be had here: a small working replacement written for this project.
 * It answers the methods of shared/api.md (POST /api/<Method>, form-encoded parameters, one flat JSON object with
 * ResultCode and Msg) from data kept in memory, loaded at start from seed.json on the class path and changed by
 * saves. It also runs an anonymous-write FTP target (Apache FtpServer) on 127.0.0.1 whose root folder (a temp
 * folder) is served over HTTP at /ftproot/..., where the app loads uploaded pictures.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final DateTimeFormatter WIRE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");
    /** Seed dates relative to the start day: "D-3 08:00" is three days ago at 08:00. */
    private static final Pattern REL = Pattern.compile("D([+-]\\d+)(?: (\\d{1,2}):(\\d{2}))?");
    private static final String[] INFO = {"PatientID", "PatientAccount", "PatientName", "PatientSex", "Birthday",
            "Mobile", "BornPlace", "Nickname", "PicturePath", "Job", "CredNO", "Remark"};
    private static final String[] DRS = {"DrID", "DrName", "DrAccount", "ExpertPicture"};
    private static final String[] BP = {"InPressure", "OutPressure", "Rate", "CreateDate", "Abnormal"};
    private static final String[] BS = {"BloodSugarId", "Val", "Period", "Remarks", "CreateDate", "Abnormal"};
    private static final String[] DIAG = {"Id", "Drid", "PatientId", "Insert_date", "Remark", "FilePath"};
    private static final String[] TIMES = {"PatientID", "proType", "remindTime", "times", "examineType", "Period"};

    private final JsonObject db;
    /** Ids of the reminders marked done. */
    private final Set<String> done = new HashSet<String>();
    private int nextId = 1000;
    private HttpServer http;
    private ExecutorService pool;
    private FtpServer ftp;
    private File ftpRoot;

    private StubServer() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json");
        try {
            db = rel(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        } finally {
            in.close();
        }
        for (JsonObject o : all("bp")) {
            o.addProperty("Abnormal", String.valueOf(bpLevel(toInt(s(o, "InPressure")), toInt(s(o, "OutPressure")))));
        }
        for (JsonObject o : all("bs")) {
            o.addProperty("Abnormal", String.valueOf(bsLevel(toDouble(s(o, "Val")), toInt(s(o, "Period")))));
        }
    }

    /** Starts on 127.0.0.1; httpPort 0 takes a free port. Without the FTP port it runs without FTP. */
    public static StubServer start(int httpPort, int ftpPort) throws Exception {
        final StubServer s = new StubServer();
        s.ftpRoot = Files.createTempDirectory("ftproot").toFile();
        new File(s.ftpRoot, "UploadHeadPortrait").mkdir();
        new File(s.ftpRoot, "Diagnosehistory").mkdir();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        s.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.handle(ex);
            }
        });
        s.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        try {
            FtpServerFactory f = new FtpServerFactory();
            ListenerFactory lf = new ListenerFactory();
            lf.setServerAddress("127.0.0.1");
            lf.setPort(ftpPort);
            f.addListener("default", lf.createListener());
            UserManager um = new PropertiesUserManagerFactory().createUserManager();
            BaseUser u = new BaseUser();
            u.setName("anonymous");
            u.setHomeDirectory(s.ftpRoot.getAbsolutePath());
            u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            um.save(u);
            f.setUserManager(um);
            s.ftp = f.createServer();
            s.ftp.start();
        } catch (Exception e) {
            s.ftp = null;
            System.err.println("StubServer: FTP port " + ftpPort + " not bound, running without FTP: " + e);
        }
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public File getFtpRoot() {
        return ftpRoot;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (ftp != null) ftp.stop();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 21);
        System.out.println("Server stand-in at " + s.getBaseUrl() + " (FTP " + (s.ftp == null ? "off" : "on") + ", root " + s.ftpRoot + ")");
        for (JsonObject p : s.all("patients")) {
            System.out.println("  sign in: " + s(p, "PatientAccount") + " / " + s(p, "loginPwd") + "  (" + s(p, "PatientName") + ")");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/ftproot/")) {
                File f = new File(ftpRoot, path.substring(9));
                if (f.isFile() && f.getCanonicalPath().startsWith(ftpRoot.getCanonicalPath())) {
                    body = Files.readAllBytes(f.toPath());
                    type = "application/octet-stream";
                }
            } else if (path.startsWith("/api/")) {
                Map<String, String> p = params(ex);
                JsonObject r;
                synchronized (this) {
                    r = call(path.substring(5), p);
                }
                if (r != null) body = r.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = fail("服务器错误: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            code = 404;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String q = ex.getRequestURI().getRawQuery();
        String all = (q == null ? "" : q + "&") + new String(buf.toByteArray(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<String, String>();
        for (String kv : all.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String v = URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), "null".equals(v) ? "" : v);
        }
        return p;
    }

    /** Answers one API method; null (404) for an unknown one that names a known patient. */
    private JsonObject call(String m, Map<String, String> p) {
        String pid = first(p, "PatientID", "PatientId");
        JsonObject pat = find("patients", "PatientID", pid);
        JsonObject r = ok();
        switch (m) {
            case "GetVersionInfo":
                r.addProperty("VersionAndroidP", "12");
                r.addProperty("VersionAndroidPGroup", "12");
                r.addProperty("domain", getBaseUrl());
                r.addProperty("ip", "127.0.0.1");
                r.addProperty("ApiVersion", "1.0");
                r.addProperty("commonFile", "");
                r.addProperty("ApkPathAndroidP", "");
                r.addProperty("ApkPathAndroidPGroup", "");
                return r;
            case "Login": {
                JsonObject u = find("patients", "PatientAccount", p.get("loginName"));
                if (u == null || !s(u, "loginPwd").equals(p.get("password"))) return fail("用户名或密码错误");
                JsonObject dr = doctor(u, 1);
                r.addProperty("ID", s(u, "PatientID"));
                r.addProperty("UserID", s(u, "UserID"));
                r.addProperty("drAccount", dr == null ? "" : s(dr, "DrAccount"));
                r.addProperty("password", s(u, "chatPwd"));
                return r;
            }
            case "ForgetPwd": {
                JsonObject u = find("patients", "Mobile", p.get("Mobile"));
                if (u == null) return fail("该手机号未注册");
                String pwd = String.valueOf(100000 + new Random().nextInt(900000));
                u.addProperty("loginPwd", pwd);
                System.out.println("StubServer SMS to " + s(u, "Mobile") + ": new password " + pwd);
                return r;
            }
            case "UpdatePwd": {
                JsonObject u = find("patients", "PatientID", p.get("id"));
                if (u == null || !s(u, "loginPwd").equals(p.get("oldpwd"))) return fail("原密码错误");
                if (empty(p.get("password"))) return fail("新密码不能为空");
                u.addProperty("loginPwd", p.get("password"));
                return r;
            }
        }
        if (pat == null && !m.startsWith("Delete") && !m.matches("UpdateRemindtime|GetOrg|SaveIll|SaveFamilyIll")) {
            return fail("患者不存在");
        }
        switch (m) {
            case "GetDoctorM": {
                JsonArray l = new JsonArray();
                for (JsonElement e : pat.getAsJsonArray("drs")) {
                    JsonObject d = pick(find("doctors", "DrID", s(e.getAsJsonObject(), "DrID")), DRS);
                    d.addProperty("DrType", s(e.getAsJsonObject(), "DrType"));
                    l.add(d);
                }
                return with(r, "List", l);
            }
            case "GetMainUser":
                return with(r, "List", pat.getAsJsonArray("mainUsers"));
            case "GetDoctorInfo": {
                JsonObject dr = doctor(pat, 1);
                if (dr == null) return fail("暂无管理医生");
                JsonArray l = new JsonArray();
                l.add(pick(dr, DRS));
                return with(r, "List", l);
            }
            case "GetPatientInfo":
                return with(r, "PatientInfo", pick(pat, INFO));
            case "UpdatePatientInfo":
                if (!empty(p.get("Birthday")) && date(p.get("Birthday")) == null) return fail("生日格式错误");
                for (String k : INFO) {
                    String v = p.get("Remark".equals(k) ? "remark" : k);
                    if (v == null || "PatientID".equals(k) || "PatientAccount".equals(k)) continue;
                    if ("Birthday".equals(k)) {
                        if (empty(v)) continue;
                        v = WIRE.format(date(v));
                    }
                    pat.addProperty(k, v);
                }
                return r;
            case "GetPatientfordoc": {
                JsonObject o = new JsonObject();
                JsonObject dr = doctor(pat, 1);
                o.addProperty("Id", pid);
                o.addProperty("GroupID", dr == null ? "" : s(dr, "DrID"));
                o.addProperty("Status", "1");
                o.addProperty("Nickname", s(pat, "Nickname"));
                o.addProperty("Remark", s(pat, "Remark"));
                JsonArray l = new JsonArray();
                l.add(o);
                return with(r, "List", l);
            }
            case "GetOrg":
                return with(r, "OrganizationInfo", db.get("org"));
            case "AddSuggestion": {
                int sat = toInt(p.get("satisfied"));
                if (empty(p.get("SuggestionContent")) || sat < 1 || sat > 3) return fail("请填写建议");
                JsonObject o = pick(pat, "PatientID");
                o.addProperty("SuggestionContent", p.get("SuggestionContent"));
                o.addProperty("satisfied", sat);
                arr("suggestions").add(o);
                return r;
            }
            case "BindPatDeviceSn": {
                int t = toInt(p.get("devicetype"));
                if (empty(p.get("deviceSn")) || t < 1 || t > 3) return fail("绑定失败");
                pat.addProperty("deviceSn", p.get("deviceSn"));
                pat.addProperty("devicetype", t);
                return r;
            }
            case "GetLife":
                return getLife(r, pid, p);
            case "SaveLife": {
                LocalDateTime d = date(p.get("doTime"));
                if (d == null || empty(p.get("itemID"))) return fail("参数错误");
                String day = WIRE.format(d.toLocalDate().atStartOfDay());
                JsonObject o = null;
                for (JsonObject e : of("life", pid)) {
                    if (s(e, "doTime").equals(day) && s(e, "ItemID").equals(p.get("itemID"))) o = e;
                }
                if (o == null) {
                    o = pick(pat, "PatientID");
                    o.addProperty("doTime", day);
                    o.addProperty("ItemID", toInt(p.get("itemID")));
                    arr("life").add(o);
                }
                o.addProperty("itemType", p.get("itemType"));
                o.addProperty("Val", toInt(p.get("val")));
                return r;
            }
            case "GetRemind": {
                int st = empty(p.get("doStatus")) ? -1 : toInt(p.get("doStatus"));
                JsonArray l = new JsonArray();
                for (JsonObject o : reminds(pid, day(p.get("startTime")), day(p.get("endTime")))) {
                    if (st < 0 || toInt(s(o, "DoStatus")) == st) l.add(o);
                }
                return with(r, "List", l);
            }
            case "UpdateRemind":
                if (empty(p.get("RemindID"))) return fail("参数错误");
                done.add(p.get("RemindID"));
                return r;
            case "GetProgramInfo": {
                JsonArray l = new JsonArray();
                for (JsonObject it : items(pid)) {
                    int t = toInt(s(it, "proType"));
                    if (t == 4 || t == 5) l.add(pick(it, "proType", "drugName", "times", "Period", "examineType"));
                }
                return with(r, "List", l);
            }
            case "GetRemindtime": {
                JsonArray l = new JsonArray();
                for (JsonObject o : times(pid, key(p.get("proType"), p.get("times"), p.get("Period"), p.get("examineType")))) {
                    l.add(pick(o, TIMES));
                }
                return with(r, "List", l);
            }
            case "UpdateRemindtime": {
                JsonArray ps = JsonParser.parseString(p.get("ps")).getAsJsonArray();
                List<JsonObject> add = new ArrayList<JsonObject>();
                for (JsonElement e : ps) {
                    JsonObject o = pick(e.getAsJsonObject(), TIMES);
                    LocalDateTime t = date(s(o, "remindTime"));
                    if (t == null || find("patients", "PatientID", s(o, "PatientID")) == null) return fail("提醒时间错误");
                    o.addProperty("remindTime", String.format("2000-01-01 %02d:%02d:00", t.getHour(), t.getMinute()));
                    add.add(o);
                }
                for (JsonObject o : add) {
                    arr("remindTimes").asList().removeAll(times(s(o, "PatientID"), key(o)));
                }
                for (JsonObject o : add) arr("remindTimes").add(o);
                return r;
            }
            case "GetProgramList": {
                JsonArray l = new JsonArray();
                for (JsonObject o : of("programs", pid)) l.add(pick(o, "ProName", "InsertDate", "IsCurrent"));
                return with(r, "List", l);
            }
            case "SaveECG": {
                int sys = toInt(p.get("InPressure")), dia = toInt(p.get("OutPressure"));
                LocalDateTime at = date(p.get("CreateDate"));
                if (sys <= 0 || dia <= 0 || at == null) return fail("参数错误");
                List<JsonObject> old = sorted(of("bp", pid), "CreateDate");
                JsonObject o = pick(pat, "PatientID");
                o.addProperty("Id", String.valueOf(nextId++));
                o.addProperty("InPressure", String.valueOf(sys));
                o.addProperty("OutPressure", String.valueOf(dia));
                o.addProperty("Rate", String.valueOf(toInt(p.get("Rate"))));
                o.addProperty("Period", p.get("Period"));
                o.addProperty("Remarks", p.get("Remarks"));
                o.addProperty("CreateDate", WIRE.format(at));
                o.addProperty("Abnormal", String.valueOf(bpLevel(sys, dia)));
                arr("bp").add(o);
                markDone(p);
                r.addProperty("thisAbnormal", s(o, "Abnormal"));
                r.addProperty("preAbnormal", old.isEmpty() ? "-1" : s(old.get(0), "Abnormal"));
                return r;
            }
            case "GetECGList":
                return with(r, "List", range(of("bp", pid), p, BP));
            case "GetBloodSugarList":
                return with(r, "List", range(of("bs", pid), p, BS));
            case "GetBloodSugarListSta": {
                JsonArray l = range(of("bs", pid), p, "CreateDate", "Period", "Val", "Abnormal");
                int[] n = new int[3];
                for (JsonElement e : l) n[toInt(s(e.getAsJsonObject(), "Abnormal"))]++;
                for (int i = 0; i < 3; i++) r.addProperty("abnormal" + i, String.valueOf(n[i]));
                return with(r, "ListSta", l);
            }
            case "SaveBloodSugar": {
                double v = toDouble(p.get("val"));
                int per = toInt(p.get("Period"));
                LocalDateTime at = date(p.get("CreateDate"));
                if (v <= 0 || per < 1 || per > 8 || at == null) return fail("参数错误");
                // one reading per day and period: a save without the id of a loaded reading updates it too
                JsonObject o = find("bs", "BloodSugarId", p.get("BloodSugarId"));
                for (JsonObject e : of("bs", pid)) {
                    if (o == null && date(s(e, "CreateDate")).toLocalDate().equals(at.toLocalDate()) && toInt(s(e, "Period")) == per) o = e;
                }
                if (o == null) {
                    o = pick(pat, "PatientID");
                    o.addProperty("BloodSugarId", String.valueOf(nextId++));
                    o.addProperty("CreateDate", WIRE.format(at));
                    arr("bs").add(o);
                }
                o.addProperty("Val", String.valueOf(v));
                o.addProperty("Period", String.valueOf(per));
                o.addProperty("Remarks", p.get("Remarks"));
                o.addProperty("Abnormal", String.valueOf(bsLevel(v, per)));
                markDone(p);
                return r;
            }
            case "DeleteBloodSugar":
                return remove("bs", "BloodSugarId", p.get("id")) ? r : fail("记录不存在");
            case "GetECGRecord": {
                JsonArray l = new JsonArray();
                for (JsonObject o : sorted(of("ecg", pid), "InsertDate")) l.add(pick(o, "InsertDate", "Result", "IsAnalyze"));
                return with(r, "List", l);
            }
            case "GetHealthInfoEBH":
                return with(r, "HealthInfoEBH", healthInfo(pat));
            case "GetFirstDiagnose": {
                List<JsonObject> l = of("firstDiagnose", pid);
                if (!l.isEmpty()) r.add("FirstDiagnose", pick(l.get(0), "Id", "Diagnose", "Ill", "Irritability", "DiagnoseNo", "InHospitalNo"));
                return r;
            }
            case "SaveFirstDiagnose": {
                List<JsonObject> l = of("firstDiagnose", pid);
                JsonObject o = l.isEmpty() ? pick(pat, "PatientID") : l.get(0);
                if (l.isEmpty()) {
                    o.addProperty("Id", String.valueOf(nextId++));
                    arr("firstDiagnose").add(o);
                }
                String[] ks = {"Diagnose", "Ill", "Irritability", "DiagnoseNo", "InHospitalNo"};
                for (String k : ks) {
                    String v = p.get(Character.toLowerCase(k.charAt(0)) + k.substring(1));
                    if (v != null) o.addProperty(k, v);
                }
                return r;
            }
            case "GetIllhistory":
                return with(r, "List", toArray(of("ills", pid)));
            case "GetFamilyIll":
                return with(r, "List", toArray(of("familyIlls", pid)));
            case "SaveIll":
            case "SaveFamilyIll":
                return replaceList("SaveIll".equals(m) ? "ills" : "familyIlls", p.get("ps")) ? r : fail("参数错误");
            case "GetDiagnosehistory": {
                JsonArray l = new JsonArray();
                for (JsonObject o : sorted(all("diagnoses"), "Insert_date")) {
                    if (s(o, "PatientId").equals(pid)) l.add(pick(o, DIAG));
                }
                return with(r, "List", l);
            }
            case "SaveDiagnosehistory": {
                LocalDateTime at = date(p.get("Insert_date"));
                if (at == null) return fail("参数错误");
                JsonObject o = find("diagnoses", "Id", p.get("Id"));
                if (o == null) {
                    o = new JsonObject();
                    o.addProperty("Id", String.valueOf(nextId++));
                    arr("diagnoses").add(o);
                }
                for (String k : DIAG) {
                    if (!"Id".equals(k)) o.addProperty(k, p.get(k) == null ? "" : p.get(k));
                }
                o.addProperty("Insert_date", WIRE.format(at));
                return r;
            }
            case "DeleteDiagnosehistory":
                return remove("diagnoses", "Id", p.get("ID")) ? r : fail("记录不存在");
        }
        return null;
    }

    // ---- computed answers

    private JsonObject getLife(JsonObject r, String pid, Map<String, String> p) {
        LocalDate from = day(p.get("startTime")), to = day(p.get("endTime"));
        List<JsonObject> recs = new ArrayList<JsonObject>();
        Set<LocalDate> doneDays = new HashSet<LocalDate>();
        for (JsonObject o : of("life", pid)) {
            LocalDate d = date(s(o, "doTime")).toLocalDate();
            if (d.isBefore(from) || d.isAfter(to)) continue;
            recs.add(o);
            if (toInt(s(o, "Val")) == 1) doneDays.add(d);
        }
        Collections.sort(recs, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = s(b, "doTime").compareTo(s(a, "doTime"));
                return c != 0 ? c : toInt(s(a, "ItemID")) - toInt(s(b, "ItemID"));
            }
        });
        // days counted from the current scheme's start (none without a scheme) up to today
        int noDo = 0;
        JsonObject prog = current(pid);
        if (prog != null) {
            LocalDate start = date(s(prog, "InsertDate")).toLocalDate();
            LocalDate end = to.isAfter(LocalDate.now()) ? LocalDate.now() : to;
            for (LocalDate d = from.isAfter(start) ? from : start; !d.isAfter(end); d = d.plusDays(1)) {
                if (!doneDays.contains(d)) noDo++;
            }
        }
        r.addProperty("NoDoLifeDays", String.valueOf(noDo));
        JsonArray l = new JsonArray();
        for (JsonObject o : recs) l.add(pick(o, "ItemID", "Val"));
        return with(r, "List", l);
    }

    /** The reminders of the current program falling in [from, to], in time order. */
    private List<JsonObject> reminds(String pid, LocalDate from, LocalDate to) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        JsonObject prog = current(pid);
        if (prog == null) return l;
        LocalDate start = date(s(prog, "InsertDate")).toLocalDate();
        if (start.isBefore(from)) start = from;
        LocalDate end = to.isAfter(start.plusDays(366)) ? start.plusDays(366) : to;
        for (JsonObject it : items(pid)) {
            int t = toInt(s(it, "proType"));
            if (t == 4 || t == 5) {
                List<JsonObject> ts = times(pid, key(it));
                for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
                    for (JsonObject rt : ts) l.add(remind(it, d.atTime(date(s(rt, "remindTime")).toLocalTime())));
                }
            } else {
                LocalDateTime at = date(s(it, "ShouldDoTime"));
                if (!at.toLocalDate().isBefore(from) && !at.toLocalDate().isAfter(to)) l.add(remind(it, at));
            }
        }
        return sorted(l, "-ShouldDoTime");
    }

    private JsonObject remind(JsonObject item, LocalDateTime at) {
        // stable and unique for (item, day, time): minutes since 2000-01-01, then two digits of the item id
        long min = ChronoUnit.DAYS.between(LocalDate.of(2000, 1, 1), at.toLocalDate()) * 1440 + at.getHour() * 60 + at.getMinute();
        String id = String.valueOf(min * 100 + toInt(s(item, "Id")) % 100);
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("Title", s(item, "Title"));
        o.addProperty("Remark", s(item, "Remark"));
        o.addProperty("ShouldDoTime", WIRE.format(at));
        o.addProperty("DoStatus", done.contains(id) ? "1" : "0");
        o.addProperty("ProType", s(item, "proType"));
        return o;
    }

    private void markDone(Map<String, String> p) {
        if (!empty(p.get("RemindID")) && toInt(p.get("RemindID")) != -1) done.add(p.get("RemindID"));
    }

    private JsonObject healthInfo(JsonObject pat) {
        JsonObject d = pat.has("health") ? pat.getAsJsonObject("health").deepCopy() : new JsonObject();
        List<JsonObject> bp = sorted(of("bp", s(pat, "PatientID")), "CreateDate");
        String[][] f = {{"systolicPressure", "InPressure"}, {"diastolicPressure", "OutPressure"}, {"heartRate", "Rate"},
                {"pulseRate", "Rate"}, {"avgBloodPressure", ""}};
        for (String[] k : f) {
            JsonObject last = bp.isEmpty() ? null : bp.get(0);
            String v = last == null ? "" : k[1].isEmpty()
                    ? String.valueOf(Math.round((toInt(s(last, "InPressure")) + 2 * toInt(s(last, "OutPressure"))) / 3.0))
                    : s(last, k[1]);
            d.addProperty(k[0], v);
            d.addProperty(k[0] + "Time", last == null ? "" : s(last, "CreateDate"));
        }
        // its times are shown as they come: "yyyy-MM-dd HH:mm"
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            if (e.getKey().endsWith("Time") && e.getValue().getAsString().length() > 16) {
                e.setValue(new JsonPrimitive(e.getValue().getAsString().substring(0, 16).replace('T', ' ')));
            }
        }
        JsonObject h = new JsonObject();
        h.addProperty("isError", "false");
        h.addProperty("status", "200");
        h.add("data", d);
        return h;
    }

    /** Records of a list with their day in [startTime, endTime] and the asked abnormal (-1 all), newest first. */
    private static JsonArray range(List<JsonObject> recs, Map<String, String> p, String... keys) {
        LocalDate from = day(p.get("startTime")), to = day(p.get("endTime"));
        int ab = empty(p.get("abnormal")) ? -1 : toInt(p.get("abnormal"));
        JsonArray l = new JsonArray();
        for (JsonObject o : sorted(recs, "CreateDate")) {
            LocalDate d = date(s(o, "CreateDate")).toLocalDate();
            if (!d.isBefore(from) && !d.isAfter(to) && (ab < 0 || toInt(s(o, "Abnormal")) == ab)) l.add(pick(o, keys));
        }
        return l;
    }

    private boolean replaceList(String name, String ps) {
        JsonArray in = JsonParser.parseString(ps).getAsJsonArray();
        if (in.size() == 0) return false;
        String pid = s(in.get(0).getAsJsonObject(), "PatientID");
        if (find("patients", "PatientID", pid) == null) return false;
        arr(name).asList().removeAll(of(name, pid));
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject();
            if (empty(s(o, "IllName"))) continue;
            o.addProperty("PatientID", pid);
            arr(name).add(o);
        }
        return true;
    }

    // ---- data helpers

    private JsonObject doctor(JsonObject pat, int type) {
        for (JsonElement e : pat.getAsJsonArray("drs")) {
            if (toInt(s(e.getAsJsonObject(), "DrType")) == type) return find("doctors", "DrID", s(e.getAsJsonObject(), "DrID"));
        }
        return null;
    }

    private JsonObject current(String pid) {
        for (JsonObject o : of("programs", pid)) {
            if ("1".equals(s(o, "IsCurrent"))) return o;
        }
        return null;
    }

    private List<JsonObject> items(String pid) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        JsonObject prog = current(pid);
        for (JsonObject o : all("items")) {
            if (prog != null && s(o, "ProgramId").equals(s(prog, "Id"))) l.add(o);
        }
        return l;
    }

    private static String key(JsonObject o) {
        return key(s(o, "proType"), s(o, "times"), s(o, "Period"), s(o, "examineType"));
    }

    private static String key(String proType, String times, String period, String examineType) {
        return toInt(proType) + "|" + toInt(times) + "|" + toInt(period) + "|" + toInt(examineType);
    }

    /** The remind times of a patient's (proType, times, Period, examineType) group, earliest first. */
    private List<JsonObject> times(String pid, String key) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject o : of("remindTimes", pid)) {
            if (key(o).equals(key)) l.add(o);
        }
        return sorted(l, "-remindTime");
    }

    private JsonArray arr(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> all(String name) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : arr(name)) l.add(e.getAsJsonObject());
        return l;
    }

    private List<JsonObject> of(String name, String pid) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject o : all(name)) {
            if (s(o, "PatientID").equals(pid)) l.add(o);
        }
        return l;
    }

    private JsonObject find(String name, String key, String val) {
        if (empty(val)) return null;
        for (JsonObject o : all(name)) {
            if (s(o, key).equals(val)) return o;
        }
        return null;
    }

    private boolean remove(String name, String key, String val) {
        JsonObject o = find(name, key, val);
        return o != null && arr(name).remove(o);
    }

    /** Sorted on a key, newest first; "-key" sorts oldest first. */
    private static List<JsonObject> sorted(List<JsonObject> l, final String key) {
        final boolean asc = key.startsWith("-");
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = s(a, key.replace("-", "")).compareTo(s(b, key.replace("-", "")));
                return asc ? c : -c;
            }
        });
        return l;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) o.add(k, src.get(k).deepCopy());
        }
        return o;
    }

    private static JsonArray toArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o.deepCopy());
        return a;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ResultCode", 1);
        o.addProperty("Msg", "成功");
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ResultCode", 0);
        o.addProperty("Msg", msg);
        return o;
    }

    private static JsonObject with(JsonObject r, String key, JsonElement v) {
        r.add(key, v == null ? new JsonArray() : v.deepCopy());
        return r;
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (!empty(p.get(k))) return p.get(k);
        }
        return "";
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 0 normal, 1 low (below 90/60), 2 high (from 140/90). */
    static int bpLevel(int sys, int dia) {
        return sys >= 140 || dia >= 90 ? 2 : sys < 90 || dia < 60 ? 1 : 0;
    }

    /** 0 normal, 1 low (below 4.0), 2 high (above 10.0 in periods 1, 3, 5, 7, above 7.0 in 2, 4, 6, 8). */
    static int bsLevel(double v, int period) {
        return v < 4.0 ? 1 : v > (period % 2 == 1 ? 10.0 : 7.0) ? 2 : 0;
    }

    /** "yyyy-M-d", "yyyy-MM-dd HH:mm[:ss]" or "yyyy-MM-ddTHH:mm:ss"; null when not a date. */
    static LocalDateTime date(String s) {
        Matcher m = s == null ? null : DATE.matcher(s.trim());
        if (m == null || !m.matches()) return null;
        try {
            return LocalDateTime.of(toInt(m.group(1)), toInt(m.group(2)), toInt(m.group(3)),
                    m.group(4) == null ? 0 : toInt(m.group(4)), m.group(5) == null ? 0 : toInt(m.group(5)),
                    m.group(6) == null ? 0 : toInt(m.group(6)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A range bound; today when missing. */
    private static LocalDate day(String s) {
        LocalDateTime d = date(s);
        return d == null ? LocalDate.now() : d.toLocalDate();
    }

    /** Turns the seed's relative dates ("D-3 08:00") into wire dates. */
    private static JsonElement rel(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(rel(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, rel(a.get(i)));
        } else if (e.isJsonPrimitive()) {
            Matcher m = REL.matcher(e.getAsString());
            if (m.matches()) {
                LocalDateTime t = LocalDate.now().plusDays(Integer.parseInt(m.group(1).replace("+", "")))
                        .atTime(m.group(2) == null ? 0 : toInt(m.group(2)), m.group(3) == null ? 0 : toInt(m.group(3)));
                return new JsonPrimitive(WIRE.format(t));
            }
        }
        return e;
    }
}
