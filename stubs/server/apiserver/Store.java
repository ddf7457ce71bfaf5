/*
 * Replacement of the app's backend API for tests and the start command: the in-memory store behind
 * every endpoint, and the Java API through which tests add what only the patient side or the operators
 * create (patients, requests, appointments, invites, notices, points, texts, reference data...).
 */
package apiserver;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Store {
    public static class User {
        public int uid, userType, sex = 1, checkStatus, workStatus = 1, integral, banner, loginTimes, age;
        /** Points and pennants received since the doctor last listed them (the workstation's "+N"). */
        public int integralAdd, bannerAdd;
        public String mobile, password, token, realname = "", nickname = "", headUrl = "", hospital = "",
                office = "", jobTitle = "", credentialsNo = "", practisingNo = "", practisingPic = "",
                ability = "", honor = "", province = "", city = "";
        public Double vipPrice;
    }
    /** A pending friend request: ftype 1 = asked by the user, 2 = recommended by a doctor. */
    public static class Request { public int from, to, ftype, reservationId; }
    public static class Schedule {
        public int id, owner, linkmanUid, type = 1;
        public String title, dateTime, partTime, linkman = "", remark = "";
        public boolean remind;
    }
    /** A reminder sent to a patient; readStatus 2 = acknowledged by the patient. */
    public static class Tip {
        public int id, doctor, patient, periodType, times, status = 1, readStatus = 1;
        public String title, dateTime, partTime, remark = "", week;
        public boolean remind, unseenReply;
    }
    public static class Article { public int id, uid; public String title, contents; public long createTime; }
    /** A consultation invite; status 0 pending, 1 accepted, 2 declined. */
    public static class Invite {
        public int id, from, to, status, readStatus, reservationId;
        public String patient, dateTime, partTime, sectionTime, rejectNote = "";
    }
    public static class Notice { public int id, to, readStatus; public String title, contents, createTime; }
    public static class Book {
        public int id, patient;
        public String title, contents;
        public final List<Map<String, Object>> items = new ArrayList<>();
    }
    public static class Visit { public int id, doctor, patient; public String contents, picUrl, createTime; }
    /** A points record (amount = jifen, may be negative) or a pennant record. */
    public static class Record { public int uid, amount; public String fromUser, note; }
    public static class VipApply { public int id, patient, doctor; }
    /** A patient's appointment; status 0 pending, 1 accepted, 2 declined, 3 consultation invite, 4 cancelled. */
    public static class Reservation {
        public int id, patient, doctor, status;
        public String description = "", dateTime = "", sectionTime = "", rejectNote = "", handled = "";
        public final List<String[]> dates = new ArrayList<>();
    }
    /** Hospital (parent = city id, county), office (parent = parent office, 0 at the top) or job title. */
    public static class Named { public int id, parent, county; public String name; }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final List<Request> requests = new ArrayList<>();
    public final Set<String> friends = new HashSet<>(), follows = new HashSet<>(), vipMembers = new HashSet<>();
    public final List<Schedule> schedules = new ArrayList<>();
    public final List<Tip> tips = new ArrayList<>();
    public final List<Article> articles = new ArrayList<>();
    public final List<Invite> invites = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Book> books = new ArrayList<>();
    public final List<Visit> visits = new ArrayList<>();
    public final List<Record> points = new ArrayList<>(), pennants = new ArrayList<>();
    public final List<String[]> exchanges = new ArrayList<>(); // uid, jifen, alipayRealname, alipayNo
    public final List<String[]> feedback = new ArrayList<>();  // uid, contents
    public final List<VipApply> vipApplies = new ArrayList<>();
    public final List<Reservation> reservations = new ArrayList<>();
    public final List<Named> hospitals = new ArrayList<>(), offices = new ArrayList<>(), jobTitles = new ArrayList<>();
    public final List<String[]> faq = new ArrayList<>();       // title, contents
    public final List<Object[]> priceTemplates = new ArrayList<>(); // jobTitle, Double price
    public final Map<String, byte[]> images = new HashMap<>();
    public String agreement = "", introduce = "", integralRule = "";

    private int nextUid = 100001, nextId = 1;
    private final Random random = new Random();
    boolean holdPushes;
    private final List<EMMessage> outbox = new ArrayList<>();

    public Store() {
        addPriceTemplate("主任医师", 300);
        addPriceTemplate("副主任医师", 200);
        addPriceTemplate("主治医师", 100);
        addPriceTemplate("住院医师", 50);
    }

    int nextId() { return nextId++; }

    static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

    // ---- relations -------------------------------------------------------------------------------

    static String pair(int a, int b) { return Math.min(a, b) + ":" + Math.max(a, b); }
    static String arrow(int a, int b) { return a + ">" + b; }
    public synchronized boolean isFriend(int a, int b) { return friends.contains(pair(a, b)); }
    public synchronized boolean isFollowing(int a, int b) { return follows.contains(arrow(a, b)); }

    synchronized int fans(int uid) {
        int n = 0;
        for (String f : follows) if (f.endsWith(">" + uid)) n++;
        return n;
    }

    synchronized int publish(int uid) {
        int n = 0;
        for (Article a : articles) if (a.uid == uid) n++;
        return n;
    }

    User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    public synchronized User user(int uid) { return users.get(uid); }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile != null && u.mobile.equals(mobile)) return u;
        return null;
    }

    String newToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    String newSmsCode(String mobile, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + ":" + type, code);
        return code;
    }

    // ---- pushes (the systips chat messages the backend sends) ------------------------------------

    /** Sends a systips message of the given type with attributes (name, value, ...) to uid, if it is in chat. */
    void push(int to, int type, String text, Object... attrs) {
        if (!String.valueOf(to).equals(EMChatManager.getInstance().getCurrentUser())) return;
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom("systips");
        m.addBody(new TextMessageBody(text));
        m.setAttribute("type", type);
        for (int i = 0; i < attrs.length; i += 2) {
            if (attrs[i + 1] instanceof Integer) m.setAttribute((String) attrs[i], (Integer) attrs[i + 1]);
            else m.setAttribute((String) attrs[i], String.valueOf(attrs[i + 1]));
        }
        if (holdPushes) outbox.add(m);
        else EMChatManager.getInstance().receiveMessage(m);
    }

    /** Delivers the pushes held back while a request held the store. */
    void flush() {
        List<EMMessage> held;
        synchronized (this) {
            held = new ArrayList<>(outbox);
            outbox.clear();
        }
        for (EMMessage m : held) EMChatManager.getInstance().receiveMessage(m);
    }

    // ---- Java API for tests and the start command ------------------------------------------------

    public synchronized int addUser(int userType, String realname, String mobile, String password) {
        User u = new User();
        u.uid = nextUid++;
        u.userType = userType;
        u.realname = realname;
        u.mobile = mobile;
        u.password = password;
        users.put(u.uid, u);
        return u.uid;
    }

    public int addPatient(String realname, String mobile) { return addUser(1, realname, mobile, "123456"); }

    /** A certified doctor (checkStatus 1). */
    public synchronized int addDoctor(String realname, String mobile, String password) {
        int uid = addUser(2, realname, mobile, password);
        users.get(uid).checkStatus = 1;
        return uid;
    }

    /** Issues a token for uid (as a login would) and makes it the uid logged into chat. */
    public synchronized String login(int uid) { return newToken(users.get(uid)); }

    /** The last SMS code sent to the number for type (1 register, 2 reset password). */
    public synchronized String smsCode(String mobile, int type) { return smsCodes.get(mobile + ":" + type); }

    public synchronized void befriend(int a, int b) {
        friends.add(pair(a, b));
    }

    /** fromUid asks toUid to be friends (ftype 1); pushes type 1 to toUid. */
    public synchronized void requestFriend(int fromUid, int toUid) { addRequest(fromUid, toUid, 1, 0); }

    /** A patient recommended to doctorUid by another doctor (ftype 2); pushes type 1 to doctorUid. */
    public synchronized void recommendPatient(int patientUid, int doctorUid) { addRequest(patientUid, doctorUid, 2, 0); }

    synchronized void addRequest(int from, int to, int ftype, int reservationId) {
        Request r = new Request();
        r.from = from;
        r.to = to;
        r.ftype = ftype;
        r.reservationId = reservationId;
        requests.add(r);
        User f = users.get(from);
        push(to, 1, f.realname + "想添加你为好友", "uid", from, "userType", f.userType, "ftype", ftype,
                "realname", f.realname);
    }

    public synchronized void follow(int follower, int followee) { follows.add(arrow(follower, followee)); }

    /** An appointment of patientUid with doctorUid offering dates (pairs "yyyy-MM-dd", "HH:mm"); pushes type 4. */
    public synchronized int addReservation(int patientUid, int doctorUid, String description, String... dateAndTimes) {
        Reservation r = new Reservation();
        r.id = nextId();
        r.patient = patientUid;
        r.doctor = doctorUid;
        r.description = description;
        for (int i = 0; i + 1 < dateAndTimes.length; i += 2) r.dates.add(new String[]{dateAndTimes[i], dateAndTimes[i + 1]});
        reservations.add(r);
        String name = users.get(patientUid).realname;
        push(doctorUid, 4, name + "向你申请了预约", "realname", name);
        return r.id;
    }

    /** fromDoctor invites toDoctor to a consultation on patient's appointment; pushes type 7 to toDoctor. */
    public synchronized int addInvite(int fromDoctor, int toDoctor, String patient, String dateTime, String partTime,
                                      String sectionTime) {
        Invite v = new Invite();
        v.id = nextId();
        v.from = fromDoctor;
        v.to = toDoctor;
        v.patient = patient;
        v.dateTime = dateTime;
        v.partTime = partTime;
        v.sectionTime = sectionTime;
        invites.add(v);
        String doctor = users.get(fromDoctor).realname;
        push(toDoctor, 7, doctor + "邀请你一起会诊", "doctor", doctor, "patient", patient);
        return v.id;
    }

    /** A schedule entry of uid on dateTime (yyyy-MM-dd) at partTime (HH:mm). */
    public synchronized int addSchedule(int uid, String dateTime, String partTime, String title, String linkman, String remark) {
        Schedule s = new Schedule();
        s.id = nextId();
        s.owner = uid;
        s.dateTime = dateTime;
        s.partTime = partTime;
        s.title = title;
        s.linkman = linkman;
        s.remark = remark;
        schedules.add(s);
        return s.id;
    }

    /** A system notice to uid; pushes type 14. */
    public synchronized int addNotice(int uid, String title, String contents) {
        Notice n = new Notice();
        n.id = nextId();
        n.to = uid;
        n.title = title;
        n.contents = contents;
        n.createTime = now("yyyy-MM-dd HH:mm");
        notices.add(n);
        push(uid, 14, title, "title", title);
        return n.id;
    }

    /** patientUid applies for doctorUid's VIP service; pushes type 15. */
    public synchronized int addVipApply(int patientUid, int doctorUid) {
        VipApply a = new VipApply();
        a.id = nextId();
        a.patient = patientUid;
        a.doctor = doctorUid;
        vipApplies.add(a);
        String name = users.get(patientUid).realname;
        push(doctorUid, 15, name + "向你申请会员服务", "realname", name);
        return a.id;
    }

    public synchronized void addVipMember(int doctorUid, int patientUid) {
        vipMembers.add(arrow(doctorUid, patientUid));
        befriend(doctorUid, patientUid);
    }

    /** Points for uid (negative to spend), with a record. */
    public synchronized void addPoints(int uid, String fromUser, int jifen, String note) {
        Record r = new Record();
        r.uid = uid;
        r.fromUser = fromUser;
        r.amount = jifen;
        r.note = note;
        points.add(r);
        users.get(uid).integral += jifen;
        if (jifen > 0) users.get(uid).integralAdd += jifen;
    }

    public synchronized void addPennant(int uid, String fromUser, int amount) {
        Record r = new Record();
        r.uid = uid;
        r.fromUser = fromUser;
        r.amount = amount;
        pennants.add(r);
        users.get(uid).banner += amount;
        users.get(uid).bannerAdd += amount;
    }

    public synchronized int addArticle(int uid, String title, String contents) {
        Article a = new Article();
        a.id = nextId();
        a.uid = uid;
        a.title = title;
        a.contents = contents;
        a.createTime = System.currentTimeMillis();
        articles.add(a);
        return a.id;
    }

    public synchronized int addPatientBook(int patientUid, String title, String contents) {
        Book b = new Book();
        b.id = nextId();
        b.patient = patientUid;
        b.title = title;
        b.contents = contents;
        books.add(b);
        return b.id;
    }

    public synchronized void addPatientBookItem(int bookId, String picUrl, String jiuzhenTime, String contents) {
        for (Book b : books) {
            if (b.id != bookId) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("picUrl", picUrl);
            item.put("jiuzhenTime", jiuzhenTime);
            item.put("contents", contents);
            b.items.add(item);
        }
    }

    /** The patient acknowledges a reminder (readStatus 2); pushes type 11 to the doctor. */
    public synchronized void acknowledgeTip(int tipId) {
        for (Tip t : tips) {
            if (t.id != tipId) continue;
            t.readStatus = 2;
            t.unseenReply = true;
            String name = users.get(t.patient).realname;
            push(t.doctor, 11, name + "已知悉", "realname", name, "contents", "已知悉：" + t.remark, "status", 1);
        }
    }

    public synchronized void addFaq(String title, String contents) { faq.add(new String[]{title, contents}); }

    public synchronized void setTexts(String agreement, String introduce, String integralRule) {
        this.agreement = agreement;
        this.introduce = introduce;
        this.integralRule = integralRule;
    }

    /** A hospital in city cid, district countyId (0 for none). */
    public synchronized int addHospital(int cid, int countyId, String name) { return addNamed(hospitals, cid, countyId, name); }

    /** An office under office pid (0 for a top-level department). */
    public synchronized int addOffice(int pid, String name) { return addNamed(offices, pid, 0, name); }

    public synchronized int addJobTitle(String name) { return addNamed(jobTitles, 0, 0, name); }

    public synchronized void addPriceTemplate(String jobTitle, double price) { priceTemplates.add(new Object[]{jobTitle, price}); }

    private int addNamed(List<Named> list, int parent, int county, String name) {
        Named n = new Named();
        n.id = nextId();
        n.parent = parent;
        n.county = county;
        n.name = name;
        list.add(n);
        return n.id;
    }
}
