"""Stand-in for the member server, the PHP-style backend at Config.serverurl that is not in this repo.

Serves the calls in shared/API.md from data.json, held in memory (a restart starts from the seed).
Seed times are [m, d, s]: the same day m calendar months back (day clamped to that month's length),
then d days earlier, then s seconds after that day's midnight, never later than the server's start.
Run: python3 server.py [--port 8080] [--update]
"""
import argparse, calendar, datetime, hashlib, json, os, random, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
COOKIEPRE = "hs_"
PERPAGE = 20
NOLOGIN = {"status": 0, "nologin": 1, "msg": "请先登录"}
LISTS = ("Caipin", "Desk", "Huiyuan", "Orders", "Record", "Shop")
START = int(time.time())
DB = {}
CODES = {}  # mobile number -> last SMS code sent


def md5(s):
    return hashlib.md5(s.encode()).hexdigest()


def midnight(day):
    return int(datetime.datetime.combine(day, datetime.time()).timestamp())


def today():
    return datetime.date.today()


def month_first(m):  # 1st of the month m calendar months back (m = -1: next month)
    y, mo = divmod(today().year * 12 + today().month - 1 - m, 12)
    return datetime.date(y, mo + 1, 1)


def month_start(m):
    return midnight(month_first(m))


def seed_time(t):
    m, d, s = t
    first = month_first(m)
    day = first.replace(day=min(today().day, calendar.monthrange(first.year, first.month)[1]))
    return min(midnight(day - datetime.timedelta(days=d)) + s, START)


def load():
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        DB.update(json.load(f))
    for key in ("members",) + LISTS:
        for row in DB[key]:
            if "addtime" in row:
                row["addtime"] = seed_time(row["addtime"])
            if key in ("Caipin", "Orders"):  # the seed leaves out the (one) shop's name on these
                row.setdefault("shopname", DB["members"][0]["shopname"])
            if key == "Orders":  # paid orders were settled 10 minutes after they were placed
                row["setttime"] = row["addtime"] + 600 if row["stat"] else 0


def cents(s):  # posted yuan ("12.50") -> cents (1250)
    return round(float(s or 0) * 100)


def plain(row):  # the row without its nested lists (zflist, detail)
    return {k: v for k, v in row.items() if not isinstance(v, list)}


def find(rows, id_):
    return next((r for r in rows if str(r["id"]) == str(id_)), None)


def login_payload(u, msg):
    return {"status": 1, "msg": msg, "username": u["username"], "encmd5": md5(u["password"]), "cookiepre": COOKIEPRE}


def paid_between(a, b):  # paid orders with a <= addtime < b; sums use the order's `price` (what was paid)
    rows = [o for o in DB["Orders"] if o["stat"] == 1 and a <= o["addtime"] < b]
    return sum(o["price"] for o in rows), len(rows), sum(o["lirun"] for o in rows)


def font(v, color):
    return '<font color="%s">%s</font>' % (color, v)


# ---- calls; each gets (params, member or None, handler) and returns the reply dict ----

def login(q, u, h):
    u = find_member(q.get("username", ""))
    if not q.get("password") or not u or u["password"] != q["password"]:
        return {"status": 0, "msg": "用户名或密码错误"}
    return login_payload(u, "登录成功")


def sendcode(reg):  # reg: the number must be new; forget: it must be a member's
    def call(q, u, h):
        num = q.get("username", "")
        if not num or bool(find_member(num)) == reg:
            return {"status": 0, "msg": "请输入手机号" if not num else "该手机号已注册" if reg else "该手机号未注册"}
        CODES[num] = "%04d" % random.randint(0, 9999)
        print("SMS", num, CODES[num], flush=True)
        return {"status": 1, "msg": "短信发送成功"}
    return call


def reg_or_forget(reg):  # both need the last code sent to the number; reg makes a new member
    def call(q, u, h):
        num = q.get("username", "")
        u = find_member(num)
        err = ("验证码错误" if not num or not q.get("mobileCode") or CODES.get(num) != q["mobileCode"] else
               "请输入密码" if not q.get("password") else
               "该手机号已注册" if reg and u else "该手机号未注册" if not (reg or u) else None)
        if err:
            return {"status": 0, "msg": err}
        del CODES[num]
        if reg:
            u = {"id": max(m["id"] for m in DB["members"]) + 1, "username": num, "mobile": num,
                 "addtime": int(time.time()), "salerid": q.get("salerid", ""),
                 **dict.fromkeys(("truename", "nickname", "shopname", "remark", "smc"), "")}
            DB["members"].append(u)
        u["password"] = q["password"]
        return login_payload(u, "注册成功" if reg else "密码已重置")
    return call


def index(q, u, h):
    d = {"id": u["id"], "shopname": u["shopname"], "mobile": u["mobile"]}
    day = midnight(today())
    for name, a, b in (("today", day, day + 86400), ("yestoday", day - 86400, day),
                       ("month", month_start(0), month_start(-1)), ("lastmonth", month_start(1), month_start(0))):
        d[name], d[name + "_nums"], _ = paid_between(a, b)
    v = DB["version"]
    if ARGS.update:
        v = dict(v, isupdate=1, version=1002)
    apk = "http://%s/download/member.apk" % (h.headers.get("Host") or "127.0.0.1:%d" % ARGS.port)
    return {"status": 1, "msg": "", "data": d, "isupdate": v["isupdate"], "version": v["version"],
            "apkUrl": apk, "title": v["title"], "content": v["content"]}


def smc(q, u, h):
    return {"status": 1, "data": {"data": u["smc"]}}


def listpage(mod):
    def call(q, u, h):
        code, kw = q.get("code", ""), q.get("keyword", "")
        rows = sorted(DB[mod], key=lambda r: -r["id"])
        want = {"stat1": 1, "stat0": 0, "success": 1, "waitPay": 0}.get(code)
        if want is not None:
            rows = [r for r in rows if r.get("stat") == want]
        if code in ("month", "lastmonth"):
            m = 0 if code == "month" else 1
            rows = [r for r in rows if month_start(m) <= r["addtime"] < month_start(m - 1)]
        if kw:
            rows = [r for r in rows if any(isinstance(v, str) and kw in v for v in r.values())]
        try:
            p = max(int(q.get("p", 1)), 1)
        except ValueError:
            p = 1
        page = [plain(r) for r in rows[(p - 1) * PERPAGE:p * PERPAGE]]
        return {"status": 1, "data": page, "total": len(rows), "perpage": PERPAGE, "msgs": ""}
    return call


def edit(mod):
    def call(q, u, h):
        r = find(DB[mod], q.get("id"))
        if not r:
            return {"status": 0, "msg": "记录不存在"}
        return {"status": 1, "data": plain(r), **{k: v for k, v in r.items() if isinstance(v, list)}}
    return call


def update(mod, need, msg, conv):  # conv: posted field -> converter (cents, int or str)
    def call(q, u, h):
        r = find(DB[mod], q.get("id"))
        if not r:
            return {"status": 0, "msg": "记录不存在"}
        if not q.get(need):
            return {"status": 0, "msg": msg}
        try:
            vals = {k: f(q[k]) for k, f in conv.items() if k in q}
        except (ValueError, OverflowError):
            return {"status": 0, "msg": "数字格式错误"}
        r.update(vals)
        return {"status": 1, "msg": "保存成功"}
    return call


def modify_get(q, u, h):
    return {"status": 1, "data": {k: u[k] for k in ("username", "truename", "nickname", "addtime", "remark", "mobile")}}


def modify_set(q, u, h):
    u["truename"], u["nickname"] = q.get("truename", ""), q.get("nickname", "")
    return {"status": 1, "msg": "保存成功"}


def modifypwd(q, u, h):
    if q.get("oldpassword") != u["password"]:
        return {"status": 0, "msg": "原密码错误"}
    if not q.get("password"):
        return {"status": 0, "msg": "新密码不能为空"}
    u["password"] = q["password"]
    return {"status": 1, "msg": "密码修改成功，请重新登录"}


def tongji(q, u, h):
    days = [today() - datetime.timedelta(days=i) for i in range(6, -1, -1)]
    sums = [paid_between(midnight(d), midnight(d) + 86400) for d in days]
    yuan = lambda c: "%.2f" % (c / 100)
    months = []
    for m in range(6):
        price, n, lirun = paid_between(month_start(m), month_start(m - 1))
        label = time.strftime("%Y-%m", time.localtime(month_start(m)))
        months += [[font(label, "#333333"), ""], [font(price, "#ff6600"), "price"],
                   [font(n, "#333333"), ""], [font(lirun, "#009900"), "price"]]
    return {"status": 1, "ipstr": ",".join(d.strftime("%m-%d") for d in days),
            "orddata": ",".join(yuan(s[0]) for s in sums), "lirun": ",".join(yuan(s[2]) for s in sums),
            "monthlist": months}


def find_member(name):
    return next((m for m in DB["members"] if m["username"] == name), None)


# (module, action) -> (method, needs login, call)
ROUTES = {("Login", "login_json"): ("POST", False, login),
          ("Login", "sendcode_reg_json"): ("POST", False, sendcode(True)),
          ("Login", "sendcode_forget_json"): ("POST", False, sendcode(False)),
          ("Login", "reg_json"): ("POST", False, reg_or_forget(True)),
          ("Login", "forget_json"): ("POST", False, reg_or_forget(False)),
          ("Index", "index_json"): ("GET", True, index),
          ("Index", "smc_json"): ("GET", True, smc),
          ("Caipin", "update_json"): ("POST", True, update("Caipin", "title", "菜名不能为空", {"price": cents, "title": str, "yprice": cents, "zekou": cents})),
          ("Desk", "update_json"): ("POST", True, update("Desk", "title", "桌名不能为空", {"numb": int, "title": str})),
          ("Huiyuan", "update_json"): ("POST", True, update("Huiyuan", "mobile", "手机号不能为空", {"mobile": str, "truename": str, "zekou": cents})),
          ("Modify", "index_json"): ("GET", True, modify_get),
          ("Modify", "update_json"): ("POST", True, modify_set),
          ("Modifypwd", "update_json"): ("POST", True, modifypwd),
          ("Tongji", "index_json"): ("GET", True, tongji)}
for _m in LISTS:
    ROUTES[(_m, "index")] = ("GET", True, listpage(_m))
    if _m != "Shop":
        ROUTES[(_m, "edit")] = ("GET", True, edit(_m))


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def user(self):  # the member named by the login cookie, if its md5 matches the current password
        c = dict(p.strip().partition("=")[::2] for p in self.headers.get("Cookie", "").split(";"))
        u = find_member(c.get(COOKIEPRE + "member_uname", ""))
        return u if u and c.get(COOKIEPRE + "member_upwd") == md5(u["password"]) else None

    def handle_call(self, method):
        # http.server decodes the request line as latin-1; the app sends the keyword as raw UTF-8
        path = self.path.encode("latin-1").decode("utf-8", "replace")
        url = urlsplit(path)
        if url.path == "/download/member.apk":
            with open(os.path.join(HERE, "member.apk"), "rb") as f:
                return self.reply(200, f.read(), "application/vnd.android.package-archive")
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        route = ROUTES.get((q.get("s"), q.get("a"))) if url.path == "/api/index.php" else None
        if not route:
            return self.reply(404, {"status": 0, "msg": "未知接口"})
        if route[0] != method:
            return self.reply(405, {"status": 0, "msg": "请用 " + route[0]})
        if method == "POST":
            n = int(self.headers.get("Content-Length") or 0)
            body = self.rfile.read(n).decode("utf-8", "replace")
            q.update({k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})
        u = self.user()
        if route[1] and not u:
            return self.reply(200, dict(NOLOGIN, msgs="请先登录") if q["a"] == "index" else NOLOGIN)
        self.reply(200, route[2](q, u, self))

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--update", action="store_true", help="version block answers isupdate 1, version 1002")
    ARGS = ap.parse_args()
    load()
    print("member-server stand-in on http://127.0.0.1:%d/" % ARGS.port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler).serve_forever()
