/*
 * Replacement of the app's backend API for tests and the start command: the dispatcher, one small case
 * per endpoint, each answer computed from the store and the request. Runs holding the store's lock.
 */
package apiserver;

import apiserver.Store.Article;
import apiserver.Store.Book;
import apiserver.Store.Invite;
import apiserver.Store.Named;
import apiserver.Store.Notice;
import apiserver.Store.Record;
import apiserver.Store.Request;
import apiserver.Store.Reservation;
import apiserver.Store.Schedule;
import apiserver.Store.Tip;
import apiserver.Store.User;
import apiserver.Store.VipApply;
import apiserver.Store.Visit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Api {
    /** A refused request: the envelope's code and message. */
    static class Refused extends RuntimeException {
        final int code;
        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Store st;
    private final Map<String, String> p;
    private final byte[] file;
    private final String fileName, base;

    Api(Store st, Map<String, String> p, byte[] file, String fileName, String base) {
        this.st = st;
        this.p = p;
        this.file = file;
        this.fileName = fileName;
        this.base = base;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Refused refuse(String msg) { return new Refused(1, msg); }

    private String s(String k) { return p.get(k); }
    private String s(String k, String def) { return p.containsKey(k) ? p.get(k) : def; }
    private boolean has(String k) { return p.get(k) != null && !p.get(k).isEmpty(); }

    private int i(String k) {
        try {
            return has(k) ? (int) Double.parseDouble(s(k).trim()) : 0;
        } catch (NumberFormatException e) {
            throw refuse("参数错误");
        }
    }

    private User me() {
        User u = st.byToken(s("token"));
        if (u == null) throw new Refused(40001, "登录过期，请重新登录");
        return u;
    }

    private User other(int uid) {
        User u = st.users.get(uid);
        if (u == null) throw refuse("用户不存在");
        return u;
    }

    /** The page asked for by page/pagesize, or everything when they are absent. */
    private <T> List<T> page(List<T> all) {
        if (!has("page") || !has("pagesize")) return all;
        int size = i("pagesize"), from = Math.max(0, (i("page") - 1) * size);
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private static <T> List<T> newestFirst(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    Object run(String path) {
        User me;
        List<Object> out = new ArrayList<>();
        switch (path) {
            // ---- user ----
            case "user/getValidateCode": {
                boolean known = st.userByMobile(s("mobile")) != null;
                if (!has("mobile")) throw refuse("请输入手机号");
                if (i("type") == 1 && known) throw refuse("该手机号已注册");
                if (i("type") == 2 && !known) throw refuse("该手机号未注册");
                st.newSmsCode(s("mobile"), i("type"));
                return null;
            }
            case "user/register": {
                checkCode(1);
                if (st.userByMobile(s("mobile")) != null) throw refuse("该手机号已注册");
                if (!has("password")) throw refuse("请输入密码");
                User u = st.users.get(st.addUser(has("userType") ? i("userType") : 2, "", s("mobile"), s("password")));
                st.smsCodes.remove(s("mobile") + ":1");
                u.loginTimes = 1;
                st.newToken(u);
                return user(u);
            }
            case "user/login": {
                User u = st.userByMobile(s("mobile"));
                if (u == null) throw refuse("该手机号未注册");
                if (!u.password.equals(s("password"))) throw refuse("密码错误");
                if (has("type") && i("type") != u.userType) throw refuse("该账号不是医生账号");
                u.loginTimes++;
                st.newToken(u);
                return user(u);
            }
            case "user/resetPwd": {
                User u = st.userByMobile(s("mobile"));
                if (u == null) throw refuse("该手机号未注册");
                checkCode(2);
                if (!has("password")) throw refuse("请输入密码");
                st.smsCodes.remove(s("mobile") + ":2");
                u.password = s("password");
                u.token = null;
                return null;
            }
            case "user/changePwd":
                me = me();
                if (!me.password.equals(s("oldPassword"))) throw refuse("原密码错误");
                if (!has("newsPassword")) throw refuse("请输入新密码");
                me.password = s("newsPassword");
                me.token = null;
                return m();
            case "user/completeDoctorInfo":
                me = me();
                me.realname = s("realname", me.realname);
                if (has("hospitalId") && i("hospitalId") > 0) {
                    for (Named h : st.hospitals) if (h.id == i("hospitalId")) me.hospital = h.name;
                } else if (has("hospitalName")) {
                    me.hospital = s("hospitalName");
                }
                me.office = s("office", me.office);
                me.jobTitle = s("jobTitle", me.jobTitle);
                me.practisingNo = s("practisingNo", me.practisingNo);
                me.credentialsNo = s("credentialsNo", me.credentialsNo);
                me.practisingPic = s("practisingPic", me.practisingPic);
                me.headUrl = s("headUrl", me.headUrl);
                if (has("sex")) me.sex = i("sex");
                me.ability = s("ability", me.ability);
                me.honor = s("honor", me.honor);
                return user(me);
            case "user/saveHonor":
                me = me();
                me.ability = s("ability", me.ability);
                me.honor = s("honor", me.honor);
                return profile(me);
            case "user/profile":
                return profile(me());
            case "user/info": {
                me = me();
                User u = null;
                try {
                    u = st.users.get(Integer.parseInt(s("uid", "").trim()));
                } catch (NumberFormatException e) {
                    // not a uid: try it as a mobile number
                }
                if (u == null) u = st.userByMobile(s("uid"));
                if (u == null) throw refuse("用户不存在");
                Map<String, Object> r = request(u);
                r.putAll(m("fans", st.fans(u.uid), "publish", st.publish(u.uid), "hospital", u.hospital,
                        "jobTitle", u.jobTitle, "honor", u.honor, "checkStatus", u.checkStatus, "age", u.age,
                        "province", u.province, "city", u.city, "workStatus", u.workStatus));
                boolean att = st.isFollowing(me.uid, u.uid), fr = st.isFriend(me.uid, u.uid);
                r.putAll(m("attention", att, "isAttention", att, "friend", fr, "isFriend", fr));
                return r;
            }
            case "user/updateWorkStatus":
                me = me();
                me.workStatus = i("workStatus");
                return workbench(me);
            case "user/getWorkbenchData":
                return workbench(me());

            // ---- data ----
            case "data/getHospitalList":
                for (Named h : st.hospitals)
                    if ((!has("cid") || h.parent == i("cid")) && (!has("countyid") || h.county == i("countyid")))
                        out.add(m("hospitalId", h.id, "name", h.name));
                return out;
            case "data/getOfficeList":
                for (Named o : st.offices) if (o.parent == i("pid")) out.add(m("officeId", o.id, "name", o.name));
                return out;
            case "data/getJobTitleList":
                for (Named j : st.jobTitles) out.add(m("jobTitleId", j.id, "name", j.name));
                return out;

            // ---- schedule ----
            case "schedule/list": {
                me = me();
                List<Schedule> day = new ArrayList<>();
                for (Schedule s : st.schedules) if (s.owner == me.uid && s.dateTime.equals(s("date"))) day.add(s);
                day.sort((a, b) -> a.partTime.compareTo(b.partTime));
                for (Schedule s : day) out.add(schedule(s));
                return out;
            }
            case "schedule/getMonthScheduleCount": {
                me = me();
                Map<String, Integer> days = new TreeMap<>();
                for (Schedule s : st.schedules)
                    if (s.owner == me.uid && s.dateTime.startsWith(s("month", "") + "-")) days.merge(s.dateTime, 1, Integer::sum);
                for (Map.Entry<String, Integer> e : days.entrySet())
                    out.add(m("dateTime", e.getKey(), "date", e.getKey(), "day", Integer.parseInt(e.getKey().substring(8)),
                            "count", e.getValue(), "scheduleCount", e.getValue()));
                return out;
            }
            case "schedule/add": {
                me = me();
                if (!has("dateTime")) throw refuse("请选择日期");
                Schedule s = new Schedule();
                s.id = st.nextId();
                s.owner = me.uid;
                s.title = s("title", "随访患者");
                s.dateTime = s("dateTime");
                s.partTime = s("partTime", "");
                s.linkmanUid = Math.max(0, i("linkmanUid"));
                s.linkman = s("linkman", "");
                s.remind = "true".equals(s("remind"));
                s.remark = s("remark", "");
                st.schedules.add(s);
                return m("scheduleId", s.id);
            }
            case "schedule/detail":
                return schedule(mySchedule(me()));
            case "schedule/remove":
                st.schedules.remove(mySchedule(me()));
                return null;
            case "schedule/tipsUserlist": {
                me = me();
                Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
                for (Tip t : newestFirst(st.tips)) {
                    if (t.doctor != me.uid) continue;
                    Map<String, Object> r = rows.get(t.patient);
                    if (r == null) {
                        User u = st.users.get(t.patient);
                        rows.put(t.patient, r = m("uid", u.uid, "linkmanUid", u.uid, "realname", u.realname,
                                "headUrl", u.headUrl, "tipCount", 0, "totalCount", 0, "scheduleId", t.id, "sureorno", false));
                    }
                    r.put("tipCount", (Integer) r.get("tipCount") + 1);
                    r.put("totalCount", r.get("tipCount"));
                }
                return page(new ArrayList<>(rows.values()));
            }
            case "schedule/userTipslist":
                me = me();
                for (Tip t : newestFirst(st.tips)) {
                    if (t.doctor != me.uid || t.patient != i("uid")) continue;
                    t.unseenReply = false;
                    out.add(tip(t));
                }
                return page(out);
            case "schedule/userTipsDetail":
                return tip(myTip(me()));
            case "schedule/addTipsToUser": {
                me = me();
                User patient = other(i("linkmanUid"));
                Tip t = has("scheduleId") && i("scheduleId") > 0 ? myTip(me) : new Tip();
                if (t.id == 0) {
                    t.id = st.nextId();
                    t.doctor = me.uid;
                    st.tips.add(t);
                }
                t.patient = patient.uid;
                t.title = s("title", "某一医疗事项");
                t.partTime = s("partTime", "");
                t.dateTime = s("dateTime", Store.now("yyyy-MM-dd"));
                t.times = i("times");
                t.week = s("week");
                t.periodType = i("periodType");
                t.remind = "true".equals(s("remind"));
                t.remark = s("remark", "");
                t.status = 1;
                t.readStatus = 1;
                st.push(me.uid, 10, "你提醒了" + patient.realname, "patient", patient.realname, "remark", t.remark);
                return tip(t);
            }
            case "schedule/removeTips":
                st.tips.remove(myTip(me()));
                return null;

            // ---- relationship ----
            case "relationship/getFriends":
                me = me();
                for (User u : st.users.values())
                    if (st.isFriend(me.uid, u.uid) && (!has("userType") || u.userType == i("userType"))) out.add(request(u));
                return page(out);
            case "relationship/getWaitToConfirmList":
                me = me();
                for (Request r : st.requests) {
                    User u = st.users.get(r.from);
                    if (r.to == me.uid && (!has("ftype") || r.ftype == i("ftype"))
                            && (!has("userType") || u.userType == i("userType"))) out.add(request(u));
                }
                return page(out);
            case "relationship/getWaitToConfirmCount": {
                me = me();
                int doctors = 0, self = 0, recommended = 0;
                for (Request r : st.requests) {
                    if (r.to != me.uid) continue;
                    if (r.ftype == 2) recommended++;
                    else if (st.users.get(r.from).userType == 2) doctors++;
                    else self++;
                }
                return m("doctorCount", doctors, "selfCount", self, "recommendCount", recommended);
            }
            case "relationship/checkFriend": {
                me = me();
                User u = other(i("uid"));
                boolean found = false;
                for (Iterator<Request> it = st.requests.iterator(); it.hasNext(); ) {
                    Request r = it.next();
                    if (r.to == me.uid && r.from == u.uid) {
                        it.remove();
                        found = true;
                    }
                }
                if (!found) throw refuse("好友申请不存在");
                if (i("status") == 1) {
                    st.befriend(me.uid, u.uid);
                    int from = me.uid, to = u.uid;
                    st.requests.removeIf(r -> r.from == from && r.to == to);
                }
                st.push(u.uid, i("status") == 1 ? 2 : 12, me.realname + (i("status") == 1 ? "已经添加你为好友" : "拒绝添加你为好友"),
                        "uid", me.uid, "userType", me.userType, "realname", me.realname);
                return null;
            }
            case "relationship/applyFriend": {
                me = me();
                User u = other(i("friendUid"));
                if (u.uid == me.uid) throw refuse("不能添加自己为好友");
                if (st.isFriend(me.uid, u.uid)) throw refuse("你们已经是好友");
                for (Request r : st.requests)
                    if (r.from == me.uid && r.to == u.uid) throw refuse("已发送过好友申请，请等待对方回复");
                st.addRequest(me.uid, u.uid, has("ftype") ? i("ftype") : 1, 0);
                return null;
            }
            case "relationship/remove": {
                me = me();
                User u = other(i("uid"));
                if (!st.friends.remove(Store.pair(me.uid, u.uid))) throw refuse("对方不是你的好友");
                st.push(u.uid, 13, me.realname + "删除了你", "uid", me.uid);
                return out;
            }
            case "relationship/addAttention":
                me = me();
                if (other(i("uid")).uid == me.uid) throw refuse("不能关注自己");
                if (!st.follows.add(Store.arrow(me.uid, i("uid")))) throw refuse("已经关注了该医生");
                return null;
            case "relationship/removeAttention":
                if (!st.follows.remove(Store.arrow(me().uid, i("uid")))) throw refuse("未关注该医生");
                return null;
            case "relationship/myAttentionList":
                me = me();
                for (User u : st.users.values())
                    if (st.isFollowing(me.uid, u.uid))
                        out.add(m("uid", u.uid, "realname", u.realname, "headUrl", u.headUrl, "office", u.office, "ability", u.ability));
                return page(out);
            case "relationship/getVipPatients":
                me = me();
                for (User u : st.users.values())
                    if (st.vipMembers.contains(Store.arrow(me.uid, u.uid)))
                        out.add(m("uid", u.uid, "realname", u.realname, "headUrl", u.headUrl));
                return page(out);

            // ---- health ----
            case "health/getArticleList":
                me();
                for (Article a : newestFirst(st.articles)) out.add(article(a));
                return page(out);
            case "health/getArticleDetail":
                me();
                for (Article a : st.articles) if (a.id == i("healthArticleId")) return article(a);
                throw refuse("文章不存在");
            case "health/publishArticle": {
                me = me();
                if (!has("contents")) throw refuse("请输入内容");
                st.addArticle(me.uid, s("title", ""), s("contents"));
                return article(st.articles.get(st.articles.size() - 1));
            }
            case "health/removeArticle":
                me = me();
                for (Article a : st.articles) {
                    if (a.id != i("healthArticleId")) continue;
                    if (a.uid != me.uid) throw refuse("只能删除自己发表的文章");
                    st.articles.remove(a);
                    return null;
                }
                throw refuse("文章不存在");

            // ---- invite ----
            case "invite/list":
            case "invite/myInvitelist": {
                me = me();
                boolean mine = path.equals("invite/myInvitelist");
                for (Invite v : newestFirst(st.invites)) {
                    if ((mine ? v.from : v.to) != me.uid) continue;
                    User d = st.users.get(mine ? v.to : v.from);
                    out.add(m("doctorInviteId", v.id, "doctor", d.realname, "doctorUid", d.uid, "headUrl", d.headUrl,
                            "patient", v.patient, "dateTime", v.dateTime, "partTime", v.partTime, "sectionTime", v.sectionTime,
                            "status", v.status, "rejectNote", v.rejectNote, "readStatus", v.readStatus));
                }
                return page(out);
            }
            case "invite/dispose": {
                me = me();
                Invite v = myInvite(me);
                if (v.status != 0) throw refuse("该邀请已处理");
                if (i("status") != 1 && i("status") != 2) throw refuse("参数错误");
                v.status = i("status");
                v.rejectNote = v.status == 2 ? s("rejectNote", "") : "";
                v.readStatus = 1;
                if (v.status == 1) st.push(v.from, 8, me.realname + "确认了你的会诊邀请", "doctor", me.realname);
                else st.push(v.from, 9, me.realname + "婉拒了你的会诊邀请", "doctor", me.realname, "rejectNote", v.rejectNote);
                return null;
            }
            case "invite/updateReadStatus":
                myInvite(me()).readStatus = 1;
                return null;
            case "invite/add": { // PatientActivity's "peer consultation" reaches it as reservation/dispose status 3
                me = me();
                Reservation r = myReservation(me);
                User d = other(i("inviteUid"));
                r.status = 3;
                r.handled = Store.now("yyyy-MM-dd HH:mm");
                String date = r.dates.isEmpty() ? Store.now("yyyy-MM-dd") : r.dates.get(0)[0];
                String time = r.dates.isEmpty() ? "" : r.dates.get(0)[1];
                int id = st.addInvite(me.uid, d.uid, st.users.get(r.patient).realname, s("dateTime", date), s("partTime", ""),
                        s("sectionTime", time));
                st.invites.get(st.invites.size() - 1).reservationId = r.id;
                return m("doctorInviteId", id);
            }

            // ---- reservation ----
            case "reservation/recommendDoctor": {
                me = me();
                User patient = other(i("friendUid")), doctor = other(i("recommendUid"));
                for (Reservation r : st.reservations)
                    if (r.id == i("reservationId") && r.doctor == me.uid && r.status == 0) {
                        r.status = 2;
                        r.rejectNote = "已推荐给" + doctor.realname + "医生";
                        r.handled = Store.now("yyyy-MM-dd HH:mm");
                    }
                st.addRequest(patient.uid, doctor.uid, 2, i("reservationId"));
                return null;
            }
            case "reservation/list": // PatientActivity's pending appointments
                me = me();
                for (Reservation r : st.reservations) {
                    if (r.doctor != me.uid || r.status != 0) continue;
                    User u = st.users.get(r.patient);
                    List<Object> dates = new ArrayList<>();
                    for (String[] d : r.dates) dates.add(m("dateTime", d[0], "sectionTime", d[1]));
                    boolean vip = st.vipMembers.contains(Store.arrow(me.uid, u.uid));
                    out.add(m("reservationId", r.id, "uid", u.uid, "realname", u.realname, "headUrl", u.headUrl,
                            "description", r.description, "dates", dates, "chooseDate", -1, "selectTime", "",
                            "vip", vip, "isVip", vip));
                }
                return page(out);
            case "reservation/dispose": { // status 1 accept (dateTime, partTime, sectionTime), 2 decline (rejectNote), 3 invite (inviteUid)
                me = me();
                Reservation r = myReservation(me);
                if (r.status != 0) throw refuse("该预约已处理");
                if (i("status") == 3) return run("invite/add");
                if (i("status") != 1 && i("status") != 2) throw refuse("参数错误");
                r.status = i("status");
                r.dateTime = s("dateTime", r.dates.isEmpty() ? "" : r.dates.get(0)[0]);
                r.sectionTime = s("sectionTime", r.dates.isEmpty() ? "" : r.dates.get(0)[1]);
                r.rejectNote = s("rejectNote", "");
                r.handled = Store.now("yyyy-MM-dd HH:mm");
                return null;
            }
            case "reservation/recordList": // PatientActivity's handled appointments
                me = me();
                for (Reservation r : newestFirst(st.reservations)) {
                    if (r.doctor != me.uid || r.status == 0) continue;
                    String name = st.users.get(r.patient).realname;
                    String text = r.status == 1 ? name + " " + r.dateTime + " " + r.sectionTime
                            : r.status == 3 ? name + " 已邀请同行会诊" : name + " " + r.rejectNote;
                    out.add(m("reservationId", r.id, "status", r.status, "contents", text, "dateTime", r.handled));
                }
                return page(out);

            // ---- notice ----
            case "notice/list":
                me = me();
                for (Notice n : newestFirst(st.notices))
                    if (n.to == me.uid) out.add(m("noticeId", n.id, "title", n.title, "contents", n.contents,
                            "createTime", n.createTime, "readStatus", n.readStatus));
                return page(out);
            case "notice/updateReadStatus":
                me = me();
                for (Notice n : st.notices) if (n.id == i("noticeId") && n.to == me.uid) {
                    n.readStatus = 1;
                    return null;
                }
                throw refuse("通知不存在");

            // ---- patientbook, patientvisit ----
            case "patientbook/list":
                me();
                for (Book b : newestFirst(st.books))
                    if (b.patient == i("uid") && (!has("keywords") || b.title.contains(s("keywords"))))
                        out.add(m("patientBookId", b.id, "title", b.title));
                return page(out);
            case "patientbook/getPatientBookDetails":
                me();
                for (Book b : st.books)
                    if (b.id == i("patientBookId"))
                        return m("patientBookId", b.id, "title", b.title, "contents", b.contents, "itemList", b.items);
                throw refuse("病历不存在");
            case "patientvisit/list":
                me = me();
                for (Visit v : newestFirst(st.visits))
                    if (v.doctor == me.uid && v.patient == i("patientUid"))
                        out.add(m("itemId", v.id, "contents", v.contents, "picUrl", v.picUrl, "createTime", v.createTime));
                return page(out);
            case "patientvisit/save": {
                me = me();
                if (!has("contents") && !has("picUrl")) throw refuse("请输入随访内容");
                Visit v = new Visit();
                v.id = st.nextId();
                v.doctor = me.uid;
                v.patient = other(i("patientUid")).uid;
                v.contents = s("contents", "");
                v.picUrl = has("picUrl") ? s("picUrl") : null;
                v.createTime = Store.now("yyyy-MM-dd");
                st.visits.add(v);
                return m("itemId", v.id);
            }
            case "patientvisit/remove":
                me = me();
                for (Visit v : st.visits) if (v.id == i("itemId") && v.doctor == me.uid) {
                    st.visits.remove(v);
                    return null;
                }
                throw refuse("随访记录不存在");

            // ---- purse ----
            case "purse/jifenRecordList":
                me = me();
                me.integralAdd = 0;
                for (Record r : newestFirst(st.points))
                    if (r.uid == me.uid) out.add(m("fromUser", r.fromUser, "jifen", r.amount, "note", r.note));
                return page(out);
            case "purse/bannerRecordList":
                me = me();
                me.bannerAdd = 0;
                for (Record r : newestFirst(st.pennants))
                    if (r.uid == me.uid) out.add(m("fromUser", r.fromUser, "amount", r.amount));
                return page(out);
            case "purse/jifenExchange": {
                me = me();
                int jifen = i("jifen");
                if (jifen <= 0) throw refuse("请输入兑换积分");
                if (!has("alipayNo") || !has("alipayRealname")) throw refuse("请填写支付宝账号和姓名");
                if (jifen > me.integral) throw refuse("积分不足");
                st.addPoints(me.uid, "", -jifen, "积分兑换");
                st.exchanges.add(new String[]{"" + me.uid, "" + jifen, s("alipayRealname"), s("alipayNo")});
                return null;
            }

            // ---- param, feedback ----
            case "param/getAgreement":
                return m("contents", st.agreement);
            case "param/getIntroduce":
                return m("contents", st.introduce);
            case "param/getIntegralRuleNote":
                return m("contents", st.integralRule);
            case "feedback/faqList":
                me();
                for (String[] f : st.faq) out.add(m("title", f[0], "contents", f[1]));
                return out;
            case "feedback/addfeedback":
                me = me();
                if (!has("contents")) throw refuse("请输入反馈内容");
                st.feedback.add(new String[]{"" + me.uid, s("contents")});
                return null;

            // ---- image ----
            case "image/uploadImage": {
                if (file == null || file.length == 0) throw refuse("请选择图片");
                String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
                String name = st.nextId() + ext.toLowerCase();
                st.images.put(name, file);
                return m("picUrl", base + "/upload/" + name);
            }

            // ---- vip ----
            case "user/vip/getPriceTemplateList":
                me();
                for (Object[] t : st.priceTemplates) out.add(m("jobTitle", t[0], "price", t[1]));
                return out;
            case "user/vip/setPrice": {
                me = me();
                double price;
                try {
                    price = Double.parseDouble(s("price", ""));
                } catch (NumberFormatException e) {
                    throw refuse("请输入价格");
                }
                if (price < 0) throw refuse("价格不正确");
                me.vipPrice = price;
                return null;
            }
            case "user/vip/getMyVipPrice": {
                me = me();
                double price = me.vipPrice == null ? 0 : me.vipPrice;
                return m("price", price == Math.rint(price) ? (Object) (long) price : price);
            }
            case "user/vip/getVipApplyPatient":
                me = me();
                for (VipApply a : st.vipApplies) {
                    if (a.doctor != me.uid) continue;
                    User u = st.users.get(a.patient);
                    out.add(m("vipApplyId", a.id, "uid", u.uid, "realname", u.realname, "headUrl", u.headUrl));
                }
                return page(out);
            case "user/vip/disposeApply":
                me = me();
                for (VipApply a : st.vipApplies) {
                    if (a.id != i("vipApplyId") || a.doctor != me.uid) continue;
                    st.vipApplies.remove(a);
                    if (i("status") == 1) st.addVipMember(me.uid, a.patient);
                    return null;
                }
                throw refuse("会员申请不存在");
            default:
                throw new Refused(404, "no such endpoint");
        }
    }

    private void checkCode(int type) {
        String code = st.smsCodes.get(s("mobile") + ":" + type);
        if (code == null || !code.equals(s("code"))) throw refuse("验证码错误");
    }

    private Schedule mySchedule(User me) {
        for (Schedule s : st.schedules) if (s.id == i("scheduleId") && s.owner == me.uid) return s;
        throw refuse("日程不存在");
    }

    private Tip myTip(User me) {
        for (Tip t : st.tips) if (t.id == i("scheduleId") && t.doctor == me.uid) return t;
        throw refuse("提醒不存在");
    }

    private Invite myInvite(User me) {
        for (Invite v : st.invites) if (v.id == i("doctorInviteId") && v.to == me.uid) return v;
        throw refuse("邀请不存在");
    }

    private Reservation myReservation(User me) {
        for (Reservation r : st.reservations) if (r.id == i("reservationId") && r.doctor == me.uid) return r;
        throw refuse("预约不存在");
    }

    private Map<String, Object> user(User u) {
        return m("uid", u.uid, "token", u.token, "mobile", u.mobile, "realname", u.realname, "sex", u.sex,
                "headUrl", u.headUrl, "loginTimes", u.loginTimes, "checkStatus", u.checkStatus, "userType", u.userType);
    }

    private Map<String, Object> profile(User u) {
        return m("uid", u.uid, "realname", u.realname, "sex", u.sex, "headUrl", u.headUrl, "hospital", u.hospital,
                "office", u.office, "jobTitle", u.jobTitle, "credentialsNo", u.credentialsNo, "practisingNo", u.practisingNo,
                "practisingPic", u.practisingPic, "ability", u.ability, "honor", u.honor, "fans", st.fans(u.uid),
                "publish", st.publish(u.uid), "integral", u.integral, "banner", u.banner);
    }

    /** The public card of a user (Request / RemindPatient / UserInfo core): never another user's token. */
    private Map<String, Object> request(User u) {
        return m("uid", u.uid, "token", "", "mobile", u.mobile, "nickname", u.nickname, "sex", u.sex,
                "userType", u.userType, "realname", u.realname, "headUrl", u.headUrl, "office", u.office, "ability", u.ability);
    }

    private Map<String, Object> workbench(User u) {
        int reservations = 0, invites = 0, tipsReplies = 0, applies = 0, unread = 0;
        for (Reservation r : st.reservations) if (r.doctor == u.uid && r.status == 0) reservations++;
        for (Invite v : st.invites) if (v.to == u.uid && v.status == 0) invites++;
        for (Tip t : st.tips) if (t.doctor == u.uid && t.unseenReply) tipsReplies++;
        for (VipApply a : st.vipApplies) if (a.doctor == u.uid) applies++;
        for (Notice n : st.notices) if (n.to == u.uid && n.readStatus == 0) unread++;
        return m("vipCount", u.vipPrice == null ? -1 : 0, "reservationCount", reservations, "inviteCount", invites,
                "tipsPatientCount", tipsReplies, "vipApplyCount", applies, "banner", u.banner, "notice", unread,
                "integral", u.integral, "bannerAdd", u.bannerAdd, "integralAdd", u.integralAdd, "workList", new ArrayList<>());
    }

    private static Map<String, Object> schedule(Schedule s) {
        return m("scheduleId", s.id, "title", s.title, "dateTime", s.dateTime, "partTime", s.partTime, "linkman", s.linkman,
                "linkmanUid", s.linkmanUid, "type", s.type, "remark", s.remark, "remind", s.remind, "isRemind", s.remind);
    }

    private static Map<String, Object> tip(Tip t) {
        return m("scheduleId", t.id, "title", t.title, "remark", t.remark, "dateTime", t.dateTime, "partTime", t.partTime,
                "periodType", t.periodType, "times", t.times, "status", t.status, "readStatus", t.readStatus,
                "remind", t.remind, "isRemind", t.remind, "linkmanUid", t.patient);
    }

    private Map<String, Object> article(Article a) {
        User u = st.users.get(a.uid);
        return m("healthArticleId", a.id, "uid", a.uid, "realname", u.realname, "headUrl", u.headUrl, "title", a.title,
                "contents", a.contents, "createTime", "" + a.createTime);
    }
}
