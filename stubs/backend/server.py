# Stand-in for the app's backend (lvbb-api/, station-api/, app-api/ on port 70): answers every call from seed.json and keeps what the app changes for the run.
import base64, hashlib, json, math, os, random, re, socket, ssl, sys, threading, time, traceback
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PREFIXES = ('/lvbb-api/', '/station-api/', '/app-api/')
NEARBY_KM, CLAIM_WAIT_DAYS, HOT_QA = 5, 15, 10
LOCK = threading.Lock()


def dated(v):
    """Seed times 'D', 'D-3', 'D-3 08:10:00' are days counted from today."""
    if isinstance(v, dict):
        return {k: dated(x) for k, x in v.items()}
    if isinstance(v, list):
        return [dated(x) for x in v]
    m = isinstance(v, str) and re.fullmatch(r'D([+-]\d+)?( .+)?', v)
    return (TODAY + timedelta(days=int(m[1] or 0))).strftime('%Y-%m-%d') + (m[2] or '') if m else v


def load_seed():
    global TODAY  # seed days count from the day of the (re)load
    TODAY = datetime.now().replace(hour=0, minute=0, second=0, microsecond=0)
    with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
        return dated(json.load(f))


S = load_seed()  # the whole state: seed data plus every change
FAILS = set()  # paths (e.g. 'messages/list') whose next call answers HTTP 500, set by tests through /stub/fail


class Fail(Exception):
    """A refused call: non-zero status with a message."""


def need(ok, msg):
    if not ok:
        raise Fail(msg)
    return ok


def now(f='%Y-%m-%d %H:%M:%S'):
    return datetime.now().strftime(f)


def parse_time(s):
    n = [int(x) for x in re.findall(r'\d+', s or '')][:6]
    need(len(n) >= 3, '时间格式错误')
    return datetime(*n)


def number(s, msg='金额错误'):
    try:
        x = float(s)
    except (TypeError, ValueError):
        raise Fail(msg)
    return need(x > 0 and math.isfinite(x), msg) and x


def metres(a, b):
    """Haversine distance between two (lat, lng) points."""
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371008.8 * math.asin(math.sqrt(h))


def here(f):
    try:
        return float(f['lat']), float(f['lng'])
    except (KeyError, ValueError):
        raise Fail('缺少位置')


def where(table, **kw):
    return [r for r in S[table] if all(str(r.get(k)) == str(v) for k, v in kw.items())]


def one(table, **kw):
    rows = where(table, **kw)
    return rows[0] if rows else None


def new_id(table):
    return max((int(r['id']) for r in S[table]), default=0) + 1


def page(rows, f):
    n, p = int(f.get('count') or 10), int(f.get('page_num') or 1)
    return rows[(p - 1) * n:p * n]


def user(uid):
    return need(one('users', id=uid), '用户不存在')


def police(f):
    u = user(f.get('user_id'))
    return need(u['userType'] == 2 and u, '无权限')


def vehicle(vid):
    return need(one('vehicles', id=vid), '车辆不存在')


def device(f):
    return need(one('vehicles', lvbbId=f.get('lvbb_id')), '设备不存在')


def wallet(uid):
    return need(one('wallets', userId=uid), '钱包不存在')


H = {}


def api(path):
    def add(fn):
        H[path] = fn
        return fn
    return add


# ---- account ----

@api('user/login')
def login(f):
    u = need(one('users', phone=f.get('phone')), '该手机号未注册')
    need(u['password'] == f.get('password'), '密码错误')
    return {k: u[k] for k in ('id', 'phone', 'name', 'sex', 'age', 'address', 'userType', 'cardId')}, '登录成功'


@api('sms/sendCode')
def send_code(f):
    if not one('users', phone=f.get('phone')):
        return '0', '该手机号不是驴宝宝用户'
    S['smsCodes'][f['phone']] = '%06d' % random.randrange(10 ** 6)
    return '1', '验证码已发送'


def new_password(f):
    return need(f.get('newpwd') and f['newpwd'] == f.get('newpwdrep'), '两次密码不一致') and f['newpwd']


def use_code(phone, code):
    need(code and S['smsCodes'].get(phone) == code, '验证码错误')
    del S['smsCodes'][phone]


@api('user/resetPassword')
def reset_password(f):
    u = need(one('users', phone=f.get('phone')), '该手机号未注册')
    pwd = new_password(f)
    use_code(u['phone'], f.get('code'))
    u['password'] = pwd
    return None, '修改密码成功'


@api('user/modifyPassword')
def modify_password(f):
    u = need(one('users', phone=f.get('phone')), '用户不存在')
    need(u['password'] == f.get('oldpwd'), '原密码错误')
    u['password'] = new_password(f)
    return None, '修改密码成功'


@api('user/saveClinetId')
def save_client_id(f):
    ids = user(f.get('user_id'))['clientIds']
    need(f.get('client_id'), '缺少client_id')
    if f['client_id'] not in ids:
        ids.append(f['client_id'])


@api('user/delClientId')
def del_client_id(f):
    ids = user(f.get('user_id'))['clientIds']
    if f.get('client_id') in ids:
        ids.remove(f['client_id'])


@api('online/onlineNumber')
def online(f):
    S['online'][need(f.get('device_id'), '缺少device_id')] = {'userId': f.get('user_id', ''), 'time': now()}
    return len(S['online'])


@api('suggestion')
def suggestion(f):
    user(f.get('user_id'))
    S['suggestions'].append({'userId': f['user_id'], 'suggestion': need(f.get('suggestion', '').strip(), '内容不能为空'), 'time': now()})
    return None, '提交成功'


H['appversion'] = lambda f: S['appVersion']


# ---- vehicle, position, tracks ----

@api('vehicle')
def vehicles(f):
    return need(where('vehicles', ownerPhone=f.get('owner_phone')), '未找到您的车辆')


H['vehicle/pics'] = lambda f: vehicle(f.get('vehicle_id') or f.get('vehicleId'))['pics']


@api('device/setConfig')
def set_config(f):
    v, cmd = device(f), f.get('cmd', '')
    need(cmd in ('3000', '3001', '3002', '3003', '3004'), '指令错误')
    v['sensitivity'] = int(cmd) - 3000


def trips(lid, day=None):
    return sorted((t for t in S['trips'] if t['lvbbId'] == lid and (not day or t['start'][:10] == day)), key=lambda t: t['start'])


def timed_points(t):
    a, b = parse_time(t['start']), parse_time(t['end'])
    n = max(len(t['points']) - 1, 1)
    return [(a + (b - a) * i / n, p) for i, p in enumerate(t['points'])]


def sums(pieces):
    """Km and minutes over lists of (time, point), each list one trip."""
    m = sum(metres(a[1], b[1]) for ps in pieces for a, b in zip(ps, ps[1:]))
    s = sum((ps[-1][0] - ps[0][0]).total_seconds() for ps in pieces if ps)
    return '%.2f' % (m / 1000), str(int(s // 60))


@api('drvData/byDay')
def by_day(f):
    v = device(f)
    miles, minutes = sums([timed_points(t) for t in trips(v['lvbbId'], now('%Y-%m-%d'))])
    return {'drvMiles': miles, 'drvMinutes': minutes, 'vhstatus': v['vhstatus']}


@api('sumData')
def sum_data(f):
    miles, minutes = sums([timed_points(t) for t in trips(device(f)['lvbbId'])])
    return {'sumMiles': miles, 'sumMinutes': minutes}


@api('drvData/vhStatus')
def vh_status(f):
    device(f)['vhstatus'] = 1


@api('location')
def location(f):
    p = device(f)['position']
    return {k: p[k] for k in ('lat', 'lng', 'time')}


@api('location/allInfo')
def all_info(f):
    p = device(f)['position']
    mins = max(0, int((datetime.now() - parse_time(p['time'])).total_seconds() // 60))
    state, took = (0 if mins < 2 * 24 * 60 else 2), '%d小时%d分钟' % divmod(mins, 60)
    return {**p, 'accStatus': json.dumps({'status': state, 'accduration': took}, ensure_ascii=False),
            'deviceStatus': json.dumps({'status': state, 'stopduration': took}, ensure_ascii=False)}


@api('location/record')
def record(f):
    return [dict(zip(('sumMiles', 'sumMinutes'), sums([timed_points(t)])), lvbbId=t['lvbbId'], time=t['start'], start=t['start'], end=t['end'])
            for t in reversed(trips(device(f)['lvbbId']))]


@api('location/trail')
def trail(f):
    day = parse_time(f.get('day')).strftime('%Y-%m-%d')
    return [{'lat': p[0], 'lng': p[1]} for t in trips(device(f)['lvbbId'], day) for p in t['points']]


@api('location/timeQua')
def time_qua(f):
    lo, hi = parse_time(f.get('start')), parse_time(f.get('end'))
    pieces = [[(at, p) for at, p in timed_points(t) if lo <= at <= hi] for t in trips(device(f)['lvbbId'])]
    miles, minutes = sums(pieces)
    return {'start': f['start'], 'end': f['end'], 'sumMiles': miles, 'sumMinutes': minutes,
            'tails': [{'lat': p[0], 'lng': p[1]} for ps in pieces for _, p in ps]}


# ---- messages, news, ads, Q&A ----

def messages_of(f):
    lid = device(f)['lvbbId']
    return sorted((m for m in S['messages'] if m['lvbbId'] == lid), key=lambda m: m['msgTime'], reverse=True)


@api('messages')
def messages(f):
    ms = messages_of(f)
    return [{'msgType': t, 'lastMsg': next(m['msgContent'] for m in ms if m['msgType'] == t), 'num': sum(m['msgType'] == t for m in ms)}
            for t in sorted({m['msgType'] for m in ms})]


H['messages/list'] = lambda f: page([m for m in messages_of(f) if str(m['msgType']) == f.get('msg_type')], f)


def news():
    return sorted(S['news'], key=lambda n: n['created'], reverse=True)


H['news/typeNews'] = lambda f: [n for n in news() if str(n['type']) == f.get('type')]
H['news/list'] = lambda f: page(news(), f)
H['news/topone'] = lambda f: news()[0] if S['news'] else ''
H['ads/landing'] = lambda f: S['ads']['landing'] or ''
H['ads/banner'] = lambda f: sorted(S['ads']['banner'], key=lambda b: b['bannerIndex'])
H['qa/qaHot'] = lambda f: sorted(S['qa'], key=lambda q: q['clicks'], reverse=True)[:HOT_QA]


@api('qa/search')
def qa_search(f):
    words = f.get('title', '').strip()
    return [q for q in S['qa'] if words and words in q['title']]


@api('qa/update')
def qa_click(f):
    q = need(one('qa', id=f.get('id')), '问题不存在')
    q['clicks'] += 1
    return q['clicks']


# ---- stations: charge, repair and fix (rescue), nearest first ----

LIST_KM = 50  # the lists hold the stations within this distance of the phone


def stations(kind, f):
    at = here(f)
    rows = [{**s, 'distance': metres(at, (s['lat'], s['lng'])) / 1000} for s in S['stations'] if s['kind'] == kind]
    return [{**s, 'distance': '%.2f' % s['distance']} for s in sorted(rows, key=lambda s: s['distance']) if s['distance'] <= LIST_KM]


for kind, path in (('charge', 'chargeStation'), ('repair', 'repairStation'), ('fix', 'fixStation')):
    H[path] = lambda f, k=kind: page(stations(k, f), f)
    H[path + '/nerby'] = lambda f, k=kind: [s for s in stations(k, f) if float(s['distance']) <= NEARBY_KM][:10]


# ---- insurance, loss reports, claims ----

H['insurance'] = lambda f: where('insurance', userId=f.get('user_id'), vehicleId=f.get('vehicle_id'))


@api('insurance/active')
def insurance_active(f):
    i = need(one('insurance', id=f.get('id')), '保单不存在')
    need(i['status'] == '1', '该保险已领取')
    start = datetime.now() + timedelta(days=1)
    i.update(status='2', startTime=start.strftime('%Y-%m-%d'), endTime=(start + timedelta(days=365 * int(i['period']))).strftime('%Y-%m-%d'))
    return None, '领取成功'


def loss(vid):
    """The vehicle's latest loss report."""
    rows = where('missing', vehicleId=vid)
    return rows[-1] if rows else None


def open_loss(m):
    return m and m['effective'] not in (-1, 1)


def days_to_claim(m):
    return max(0, CLAIM_WAIT_DAYS - (datetime.now() - parse_time(m['created'])).days)


@api('missing/addMissing')
def add_missing(f):
    v = vehicle(f.get('vehicle_id'))
    need(not open_loss(loss(v['id'])), '该车辆已报失')
    m = {'id': new_id('missing'), 'vehicleId': v['id'], 'missTime': f.get('miss_time'), 'missAddress': f.get('address'),
         'claimTime': f.get('claim_time'), 'claimAddress': f.get('claim_address'), 'effective': 0, 'created': now()}
    S['missing'].append(m)
    S['cases'].append({'id': new_id('cases'), 'missingId': m['id'], 'caseStatus': 0, 'caseRecord': '', 'closedAddress': '', 'closedTime': '', 'trackers': {}})
    return None, '报失成功'


@api('missing/query')
def query_missing(f):
    m = loss(vehicle(f.get('vehicle_id'))['id'])
    if not m:
        return {'effective': -1, 'isClaim': 0, 'days': 0}
    days = days_to_claim(m)
    return {**m, 'days': days, 'isClaim': int(days == 0 and open_loss(m))}


@api('missing/cancle')
def cancel_missing(f):
    m = loss(vehicle(f.get('vehicle_id'))['id'])
    need(open_loss(m), '该车辆没有报失')
    m['effective'] = -1
    for c in where('cases', missingId=m['id']):
        c['caseStatus'] = 2
    return None, '解除报失成功'


@api('claim/addClaim')
def add_claim(f):
    u = need(one('users', phone=f.get('phone')), '用户不存在')
    m = next((loss(v['id']) for v in where('vehicles', userId=u['id']) if open_loss(loss(v['id']))), None)
    need(m, '没有可理赔的报失记录')
    need(days_to_claim(m) == 0, '报失满%d天后才能申请理赔' % CLAIM_WAIT_DAYS)
    need(not one('claims', vehicleId=m['vehicleId']), '已提交过理赔申请')
    cid = new_id('claims')
    S['claims'].append({'id': cid, 'vehicleId': m['vehicleId'], 'caseSn': 'LP%s%04d' % (now('%Y%m'), cid % 10000), 'claimStatus': '1',
                        'bank': need(f.get('bank'), '请填写开户银行'), 'bankNo': need(f.get('bank_no'), '请填写银行卡号'), 'created': now()})
    return None, '理赔申请已提交'


@api('claim/queryClaim')
def query_claim(f):
    v = vehicle(f.get('vehicle_id'))
    c, u = need(one('claims', vehicleId=v['id']), '暂无理赔信息'), user(v['userId'])
    return {**c, 'ownerName': u['name'], 'ownerCertId': u['cardId'], 'telNo': u['phone'], 'deviceSn': v['lvbbId'],
            'vehiclePlateNumber': v['plateNumber'], 'vehicleBuyTime': v['vehicleBuyTime'], 'vehiclePrice': v['vehiclePrice']}


@api('claim/confirmClaim')
def confirm_claim(f):
    c = need(one('claims', vehicleId=f.get('vehicle_id')), '暂无理赔信息')
    need(c['claimStatus'] == '6', '当前理赔状态不能确认')
    agree = f.get('user_result') == '0'
    c.update(claimStatus='7' if agree else '4', userResult=f.get('user_result'), userDesc=f.get('user_desc', ''))
    return None, '已同意理赔' if agree else '已拒绝理赔'


# ---- wallet ----

def wallet_view(w):
    return {'id': w['id'], 'balance': '%.2f' % w['balance'], 'alipay_account': w['alipay_account']}


def book(w, amount, detail, remark, order=None):
    w['balance'] = round(w['balance'] + amount, 2)
    rid = new_id('walletRecords')
    S['walletRecords'].append({'id': rid, 'walletId': w['id'], 'orderNumber': order or 'LVW%08d' % rid, 'amount': '%+.2f' % amount,
                               'balance': '%.2f' % w['balance'], 'createTime': now(), 'detail': detail, 'remark': remark})
    return wallet_view(w)


def spend(f, amount, detail, remark):
    w = wallet(f.get('user_id'))
    need(w['payPassword'] == f.get('password'), '支付密码错误')
    need(w['balance'] >= amount, '余额不足')
    return book(w, -amount, detail, remark)


H['wallet/detail'] = lambda f: wallet_view(wallet(f.get('user_id')))
H['alipay/sign'] = lambda f: (None, base64.b64encode(hashlib.sha256(need(f.get('content'), '缺少订单信息').encode()).digest()).decode())
H['wallet/recharge'] = lambda f: (book(wallet(f.get('user_id')), number(f.get('amount')), '充值', '支付宝充值', f.get('orderNumber')), '充值成功')
H['recharge/apply'] = lambda f: (spend(f, number(f.get('cardNum')), '话费充值', '为%s充值话费' % f.get('phoneno')), '充值成功')


@api('withdrawals/apply')
def withdraw(f):
    need(wallet(f.get('user_id'))['alipay_account'], '请先绑定支付宝')
    return spend(f, number(f.get('amount')), '提现', '提现到支付宝%s' % f.get('alipay_account')), '提现申请已提交'


@api('walletRecord/record')
def wallet_records(f):
    rows = where('walletRecords', walletId=need(f.get('wallet_id'), '缺少钱包编号'))
    return sorted((r for r in rows if r['createTime'].startswith(f.get('create_time', ''))), key=lambda r: (r['createTime'], r['id']), reverse=True)


@api('wallet/addAlipay')
def add_alipay(f):
    w = wallet(f.get('user_id'))
    need(user(w['userId'])['phone'] == f.get('phone'), '手机号与账号不符')
    use_code(f['phone'], f.get('code'))
    w.update(alipay_account=need(f.get('newAlipay'), '请输入支付宝账号'), realName=f.get('real_name', ''))
    return None, '绑定成功'


@api('wallet/changePaypwd')
def change_pay_password(f):
    w = wallet(f.get('user_id'))
    need(w['payPassword'] == f.get('oldpwd'), '原支付密码错误')
    w['payPassword'] = new_password(f)
    return None, '修改支付密码成功'


H['redPacket/search'] = lambda f: one('redPackets', userId=f.get('user_id'), status=1)


@api('redPacket/open')
def open_red_packet(f):
    r = need(one('redPackets', id=f.get('Id'), userId=f.get('user_id')), '红包不存在')
    need(r['status'] == 1, '红包已领取')
    r.update(status=2, openTime=now())
    book(wallet(r['userId']), r['amount'], '红包', '驴宝宝红包')
    return None, '%.2f' % r['amount']


# ---- police: cases ----

def case_row(c, at):
    m = one('missing', id=c['missingId'])
    v = vehicle(m['vehicleId'])
    p = v['position']
    return {**c, 'vehicleId': int(v['id']), 'userId': int(v['userId']), 'lvbbId': v['lvbbId'], 'plateNumber': v['plateNumber'],
            'ownerName': user(v['userId'])['name'], 'vehicleBrand': v['vehicleBrand'], 'vehicleColor': v['vehicleColor'],
            'photoUrl': (v['pics'] or [''])[0], 'addresss': m['missAddress'], 'createTime': m['created'][:16],
            'lastLat': p['lat'], 'lastLng': p['lng'], 'distance': round(metres(at, (p['lat'], p['lng'])) / 1000, 2), 'counts': len(c['trackers'])}


def open_case(f):
    c = need(one('cases', id=f.get('case_id')), '案件不存在')
    return need(c['caseStatus'] == 0 and c, '案件已结束')


@api('case/list')
def case_list(f):  # the owner home has this tab too: any user sees the open cases
    uid = user(f.get('user_id'))['id']
    rows = [case_row(c, here(f)) for c in S['cases'] if c['caseStatus'] == 0 and uid not in c['trackers']]
    return sorted(rows, key=lambda r: r['distance'])


@api('case/count')
def case_count(f):
    since = int(f.get('last_time') or 0) / 1000  # in whole seconds, as 'created' is kept
    new = [c for c in S['cases'] if c['caseStatus'] == 0 and parse_time(one('missing', id=c['missingId'])['created']).timestamp() >= since]
    return {'queryTime': int(time.time()) * 1000, 'newCount': len(new)}


@api('case/myTrack')
def my_track(f):
    u = police(f)
    at = (u['location']['lat'], u['location']['lng']) if u.get('location') else here(f)
    return [dict(case_row(c, at), startTime=int(parse_time(c['trackers'][u['id']]).timestamp()))
            for c in S['cases'] if c['caseStatus'] == 0 and u['id'] in c['trackers']]


@api('case/track')
def track(f):
    c, uid = open_case(f), police(f)['id']
    need(uid not in c['trackers'], '您已在追踪该案件')
    c['trackers'][uid] = now()
    return None, '追踪成功'


@api('case/cancleTrack')
def cancel_track(f):
    c, uid = open_case(f), police(f)['id']
    need(uid in c['trackers'], '您没有追踪该案件')
    del c['trackers'][uid]
    return None, '已取消追踪'


@api('case/findOthers')
def find_others(f):
    c, uid = need(one('cases', id=f.get('case_id')), '案件不存在'), police(f)['id']
    return [{'lat': l['lat'], 'lng': l['lng']} for t in c['trackers'] if t != uid and (l := user(t).get('location'))]


@api('user/updateLocation')
def update_location(f):
    lat, lng = here(f)
    user(f.get('user_id'))['location'] = {'lat': lat, 'lng': lng, 'time': now()}


@api('missing/ownerInfo')
def owner_info(f):
    v = vehicle(f.get('vehicle_id'))
    u = user(v['userId'])
    return {'ownerName': u['name'], 'ownerPhone': u['phone'], 'ownerAddress': u['address']}


@api('missing/missingInfo')
def missing_info(f):
    m = need(one('missing', id=f.get('missing_id')), '报失记录不存在')
    return {**m, **{k: parse_time(m[k]).strftime('%Y-%m-%d %H:%M:%S') for k in ('missTime', 'claimTime')}}  # datetimes, as a database answers them


@api('case/closeCase')
def close_case(f):
    c, uid = open_case(f), police(f)['id']
    at = datetime.fromtimestamp(int(f['closed_time']) / 1000) if f.get('closed_time', '').isdigit() else datetime.now()
    c.update(caseStatus=1, closedBy=uid, closedTime=at.strftime('%Y-%m-%d %H:%M:%S'), closedAddress=need(f.get('closed_address'), '请填写找回地点'),
             caseRecord=f.get('case_record', ''), images=f['image'].split(',') if f.get('image') else [])
    one('missing', id=c['missingId'])['effective'] = 1
    return None, '结案成功'


# ---- HTTP ----

TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)  # the app's https addresses: the stand-in's own certificate (tls/)
TLS.load_cert_chain(os.path.join(HERE, 'tls', 'cert.pem'), os.path.join(HERE, 'tls', 'key.pem'))


class Handler(BaseHTTPRequestHandler):
    def setup(self):  # one port for both: a connection that opens with a TLS handshake (byte 22) gets TLS
        if self.request.recv(1, socket.MSG_PEEK) == b'\x16':
            self.request = TLS.wrap_socket(self.request, server_side=True)
        super().setup()

    def send(self, code, body, kind='application/json;charset=UTF-8'):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, code, status, msg, result=None):
        self.send(code, json.dumps({'status': status, 'returnMessage': msg, 'result': result}, ensure_ascii=False).encode())

    def do_POST(self):
        url = urlsplit(self.path)
        if url.path == '/stub/reset':  # tests start each case from the seed data
            with LOCK:
                S.clear()
                S.update(load_seed())
                FAILS.clear()
            return self.send_json(200, 0, 'reset')
        if url.path == '/stub/fail':  # tests: the next call to ?path= fails as a broken server would
            FAILS.add(dict(parse_qsl(url.query)).get('path'))
            return self.send_json(200, 0, 'fail')
        name = next((url.path[len(p):] for p in PREFIXES if url.path.startswith(p)), None)
        fn = H.get(name)
        if not fn:
            return self.send_json(404, 404, '接口不存在')
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        if not isinstance(self.connection, ssl.SSLSocket):  # tests: which calls came over plain http
            with LOCK:
                S.setdefault('_cleartext', []).append(name)
        if name in FAILS:
            FAILS.discard(name)
            return self.send_json(500, 500, 'stub failure')
        form = dict(parse_qsl(url.query + '&' + body, keep_blank_values=True))
        try:
            with LOCK:
                out = fn(form)
                result, msg = out if isinstance(out, tuple) else (out, '成功')
                self.send_json(200, 0, msg, result)
        except Fail as e:
            self.send_json(200, 1, str(e))
        except Exception as e:
            traceback.print_exc()
            self.send_json(500, 500, repr(e))

    def do_GET(self):
        path = urlsplit(self.path).path
        if path == '/stub/state':
            with LOCK:
                return self.send(200, json.dumps(S, ensure_ascii=False).encode())
        if os.path.basename(path) in FAILS:  # tests: a file named by /stub/fail?path= fails once
            FAILS.discard(os.path.basename(path))
            return self.send_json(500, 500, 'stub failure')
        apk = path.endswith('.apk')  # the update package the app version names, else an image
        name = os.path.join(HERE, 'apk' if apk else 'images', os.path.basename(path))
        if os.path.basename(path) and os.path.isfile(name):
            with open(name, 'rb') as f:
                return self.send(200, f.read(), 'application/vnd.android.package-archive' if apk else 'image/png')
        self.send_json(404, 404, '文件不存在')


if __name__ == '__main__':
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('PORT', 70))
    address = sys.argv[2] if len(sys.argv) > 2 else '127.0.0.1'
    server = ThreadingHTTPServer((address, port), Handler)
    print('backend stand-in listening on %s port %d' % (address, port), flush=True)
    server.serve_forever()
