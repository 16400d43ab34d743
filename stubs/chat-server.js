#!/usr/bin/env node
// Stand-in for the app's chat server `api-chat.php`, its per-user ntfy push topics and its
// e-mail/WhatsApp delivery (GET /outbox), for tests and the start command. Node.js 20, built-in
// modules only, all state in memory. Usage: node stubs/chat-server.js [port]; the first stdout
// line is the API base URL (http://127.0.0.1:PORT/api-chat.php).
'use strict';
const http = require('http');
const crypto = require('crypto');

const rnd = (n = 32) => crypto.randomBytes(n).toString('hex');
const stamp = () => new Date().toISOString().replace('T', ' ').slice(0, 19);
const hash = (pw, salt) => crypto.createHash('sha256').update(salt + ':' + pw).digest('hex');
class Fail extends Error { constructor(status, msg, extra) { super(msg); this.status = status; this.extra = extra; } }
const fail = (status, msg, extra) => { throw new Fail(status, msg, extra); };

const users = [], convs = [], msgs = [], calls = [], outbox = [], devices = new Map();
const sessions = new Map(), verifyTokens = new Map(), resetTokens = new Map(), codes = new Map();
const reads = new Map(), acked = new Set(), uploads = new Map(), topics = new Map(), rooms = new Set();

// ---- accounts ----
const normPhone = p => { const d = String(p || '').replace(/\D/g, ''); return d ? '+' + d : ''; };
const byId = id => users.find(u => u.id === Number(id));
const byEmail = e => { const x = String(e || '').trim().toLowerCase(); return x ? users.find(u => u.email === x) : undefined; };
const byPhone = p => { const x = normPhone(p); return x ? users.find(u => u.phone === x) : undefined; };
const userJson = u => ({ id: u.id, name: u.name, email: u.email, phone: u.phone, bio: u.bio, picture: u.picture,
  email_verified: u.verified, preferences: u.prefs });
const member = u => ({ id: u.id, name: u.name, picture: u.picture });
function newUser(f) {
  const u = { id: users.length + 1, name: '', email: '', phone: '', bio: '', picture: '', verified: false, prefs: {},
    salt: rnd(8), pass: '', google_sub: '', topic: 'pm-' + rnd(10), ...f };
  users.push(u);
  return u;
}
const setPassword = (u, pw) => { if (String(pw || '').length < 8) fail(422, 'Password must be at least 8 characters.'); u.pass = hash(pw, u.salt); };
function session(u) { const token = rnd(); sessions.set(token, u.id); return { ok: true, token, user: userJson(u), needs_name: !u.name }; }
const code6 = () => String(crypto.randomInt(0, 1e6)).padStart(6, '0');
function deliver(channel, to, fields) { const e = { id: outbox.length + 1, channel, to, time: stamp(), ...fields }; outbox.push(e); return e; }
function mailVerify(u) {
  const t = rnd(); verifyTokens.set(t, u.id);
  const link = `pamojameet://verify-email?done=1&token=${t}`;
  deliver('email', u.email, { purpose: 'verify', subject: 'Verify your PamojaMeet email', link, token: t,
    text: `Hi ${u.name}, confirm your email address by opening this link on your phone: ${link}` });
}
function whatsapp(phone, purpose) {
  const code = code6(); codes.set(purpose + ':' + phone, code);
  deliver('whatsapp', phone, { purpose, code, text: `Your PamojaMeet code is ${code}. It expires in 10 minutes.` });
}
function takeCode(purpose, phone, code) {
  const k = purpose + ':' + normPhone(phone);
  if (!codes.has(k) || codes.get(k) !== String(code || '')) fail(422, 'That code is not valid or has expired.');
  codes.delete(k);
}
function auth(req) {
  const m = /^Bearer\s+(\S+)/i.exec(req.headers.authorization || ''), t = m && m[1];
  // The verify-email link carries a token that confirms the address and then works as a session.
  if (t && verifyTokens.has(t)) { const u = byId(verifyTokens.get(t)); verifyTokens.delete(t); u.verified = true; sessions.set(t, u.id); }
  const u = t && sessions.has(t) ? byId(sessions.get(t)) : null;
  if (!u) fail(401, 'Your session has ended. Sign in again.');
  return { me: u, token: t };
}

// ---- push topics (ntfy style) ----
const topic = name => { let t = topics.get(name); if (!t) topics.set(name, t = { list: [], socks: new Set() }); return t; };
function publish(uid, payload, title, call) {
  const u = byId(uid); if (!u) return;
  const t = topic(u.topic);
  const m = { id: rnd(6), time: Math.floor(Date.now() / 1000), event: 'message', topic: u.topic, title: title || 'PamojaMeet',
    message: JSON.stringify(payload) };
  if (call) Object.defineProperty(m, 'call', { value: call }); // not serialised
  t.list.push(m); if (t.list.length > 500) t.list.shift();
  for (const s of t.socks) wsSend(s, m);
}
function since(list, s) {
  // A ring is no longer served once its call has left "ringing".
  list = list.filter(m => !m.call || callState(m.call).status === 'ringing');
  if (!s || s === 'all') return list;
  if (s === 'none') return [];
  const i = list.findIndex(m => m.id === s);
  if (i >= 0) return list.slice(i + 1);
  return /^\d+$/.test(s) ? list.filter(m => m.time >= Number(s)) : list;
}
function frame(op, p) {
  const n = p.length; let h;
  if (n < 126) h = Buffer.from([0x80 | op, n]);
  else if (n < 65536) h = Buffer.from([0x80 | op, 126, n >> 8, n & 255]);
  else { h = Buffer.alloc(10); h[0] = 0x80 | op; h[1] = 127; h.writeBigUInt64BE(BigInt(n), 2); }
  return Buffer.concat([h, p]);
}
const wsSend = (s, o) => { if (!s.destroyed) s.write(frame(1, Buffer.from(JSON.stringify(o)))); };
function upgrade(req, sock) {
  const url = new URL(req.url, 'http://x'), m = /^\/push\/([^/]+)\/ws$/.exec(url.pathname), key = req.headers['sec-websocket-key'];
  if (!m || !key) return sock.end('HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n');
  const accept = crypto.createHash('sha1').update(key + '258EAFA5-E914-47DA-95CA-C5AB0DC85B11').digest('base64');
  sock.write(`HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: ${accept}\r\n\r\n`);
  sock.setNoDelay(true);
  const name = decodeURIComponent(m[1]), t = topic(name), ev = e => ({ id: rnd(6), time: Math.floor(Date.now() / 1000), event: e, topic: name });
  t.socks.add(sock);
  wsSend(sock, ev('open'));
  const s = url.searchParams.get('since');
  if (s) for (const x of since(t.list, s)) wsSend(sock, x);
  const keepalive = setInterval(() => wsSend(sock, ev('keepalive')), 45000);
  const done = () => { clearInterval(keepalive); t.socks.delete(sock); };
  sock.on('close', done); sock.on('error', done);
  let buf = Buffer.alloc(0);
  sock.on('data', d => {
    buf = Buffer.concat([buf, d]);
    while (buf.length >= 2) {
      const op = buf[0] & 15, masked = buf[1] & 128; let len = buf[1] & 127, off = 2;
      if (len === 126) { if (buf.length < 4) return; len = buf.readUInt16BE(2); off = 4; }
      else if (len === 127) { if (buf.length < 10) return; len = Number(buf.readBigUInt64BE(2)); off = 10; }
      const mask = masked ? buf.subarray(off, off + 4) : null; if (masked) off += 4;
      if (buf.length < off + len) return;
      const data = Buffer.from(buf.subarray(off, off + len));
      if (mask) for (let i = 0; i < len; i++) data[i] ^= mask[i & 3];
      buf = buf.subarray(off + len);
      if (op === 8) { sock.end(frame(8, data.subarray(0, 2))); return done(); }
      if (op === 9) sock.write(frame(10, data));
    }
  });
}

// ---- conversations and messages ----
function convFor(me, id) {
  const c = convs.find(x => x.id === Number(id));
  if (!c) fail(404, 'Conversation not found.');
  if (!c.members.includes(me.id)) fail(403, 'You are not in this conversation.');
  return c;
}
const convMsgs = c => msgs.filter(m => m.conversation_id === c.id);
function convJson(c, me) {
  const peer = byId(c.members.find(id => id !== me.id) || me.id), ms = convMsgs(c), last = ms[ms.length - 1];
  const read = reads.get(c.id + ':' + me.id) || 0;
  const o = { id: c.id, title: peer.name || peer.phone || peer.email || 'Chat', members: c.members.map(id => member(byId(id))),
    last_message_at: last ? last.created_at : c.created_at, unread: ms.filter(m => m.sender_id !== me.id && m.id > read).length };
  if (last) o.last_message = { id: last.id, body: last.body, kind: last.kind, sender_id: last.sender_id };
  return o;
}
const myConvs = me => convs.filter(c => c.members.includes(me.id));

// ---- calls ----
function callState(c) {
  if (c.status === 'ringing' && Date.now() - c.t0 > 60000) { c.status = 'missed'; c.ended_at = stamp(); }
  return c;
}
function callFor(me, id) {
  const c = calls.find(x => x.id === Number(id));
  if (!c) fail(404, 'Call not found.');
  if (me.id !== c.caller_id && me.id !== c.callee_id) fail(403, 'This is not your call.');
  const { t0, ...o } = callState(c);
  return [c, o];
}
const ring = c => ({ call_id: c.id, conversation_id: c.conversation_id, call_type: c.call_type, caller_id: c.caller_id,
  caller_name: c.caller_name, room_id: c.room_id });
function callEvent(c, me, type, extra) {
  publish(me.id === c.caller_id ? c.callee_id : c.caller_id, { type, call_id: c.id, conversation_id: c.conversation_id,
    call_type: c.call_type, room_id: c.room_id, status: c.status, user_id: me.id, user_name: me.name, ...extra });
}
function finishCall(ctx, from, status, type) {
  const [c] = callFor(ctx.me, ctx.b.call_id);
  if (from.includes(c.status)) { c.status = status; c.ended_at = stamp(); callEvent(c, ctx.me, type); }
  return { ok: true, call: callFor(ctx.me, c.id)[1] };
}

// ---- multipart/form-data ----
function multipart(buf, ctype) {
  const b = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(ctype || ''); if (!b) return null;
  const sep = Buffer.from('--' + (b[1] || b[2])), out = {};
  let i = buf.indexOf(sep);
  while (i >= 0) {
    const start = i + sep.length;
    if (buf.subarray(start, start + 2).toString() === '--') break;
    const next = buf.indexOf(sep, start); if (next < 0) break;
    const part = buf.subarray(start + 2, next - 2), h = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, h).toString(), body = part.subarray(h + 4);
    const name = /[;\s]name="([^"]*)"/i.exec(head), file = /filename="([^"]*)"/i.exec(head), type = /content-type:\s*([^\r\n]+)/i.exec(head);
    if (name) out[name[1]] = file ? { filename: file[1], type: type && type[1].trim(), data: body } : body.toString();
    i = next;
  }
  return out;
}

// ---- actions ----
const A = {
  register({ b }) {
    const email = String(b.email || '').trim().toLowerCase(), name = String(b.name || '').trim();
    if (!name || !email.includes('@')) fail(422, 'Enter your name and a valid email.');
    if (byEmail(email)) fail(422, 'An account with this email already exists. Sign in instead.');
    const u = newUser({ name, email }); setPassword(u, b.password); mailVerify(u);
    return { ok: true, needs_verification: true };
  },
  'resend-verification'({ b }) {
    const u = byEmail(b.email); if (u && !u.verified) mailVerify(u);
    return { ok: true };
  },
  session({ b }) {
    const id = String(b.email || '').trim();
    if (!id || !b.password) fail(422, 'Enter your email and password.');
    const u = id.includes('@') ? byEmail(id) : byPhone(id);
    if (!u || !u.pass || u.pass !== hash(b.password, u.salt)) fail(401, 'Wrong email or password.');
    if (u.email && !u.verified) fail(403, `Verify your email first. We sent a link to ${u.email}.`, { code: 'email_unverified' });
    return session(u);
  },
  'verify-email'({ b }) {
    const t = String(b.token || ''), u = byId(verifyTokens.get(t));
    if (!u) fail(422, 'This verification link is invalid or was already used.');
    verifyTokens.delete(t); u.verified = true; sessions.set(t, u.id);
    return { ok: true, token: t, user: userJson(u), needs_name: !u.name };
  },
  'forgot-password'({ b }) {
    const u = byEmail(b.email);
    if (u) {
      const t = rnd(); resetTokens.set(t, u.id);
      const link = `pamojameet://reset-password?token=${t}`;
      deliver('email', u.email, { purpose: 'reset', subject: 'Reset your PamojaMeet password', link, token: t,
        text: `Open this link on your phone to choose a new password: ${link}` });
    }
    return { ok: true };
  },
  'forgot-password-phone'({ b }) { const u = byPhone(b.phone); if (u) whatsapp(u.phone, 'reset'); return { ok: true, channel: 'whatsapp' }; },
  'reset-password'({ b }) {
    const t = String(b.token || ''), u = byId(resetTokens.get(t));
    if (!u) fail(422, 'This reset link is invalid or has expired.');
    setPassword(u, b.password); resetTokens.delete(t);
    return { ok: true };
  },
  'reset-password-code'({ b }) {
    const u = byPhone(b.phone); if (!u) fail(422, 'That code is not valid or has expired.');
    takeCode('reset', b.phone, b.code); setPassword(u, b.password);
    return { ok: true };
  },
  'phone-start'({ b }) {
    const p = normPhone(b.phone); if (p.length < 9) fail(422, 'Enter a valid phone number.');
    whatsapp(p, 'login');
    return { ok: true, channel: 'whatsapp' };
  },
  'phone-verify'({ b }) {
    takeCode('login', b.phone, b.code);
    return session(byPhone(b.phone) || newUser({ phone: normPhone(b.phone), verified: true }));
  },
  'session-google'({ b }) {
    let p;
    try { const parts = String(b.id_token || '').split('.'); if (parts.length !== 3) throw 0; p = JSON.parse(Buffer.from(parts[1], 'base64url').toString()); } catch { p = null; }
    const email = String((p && p.email) || '').trim().toLowerCase();
    if (!email.includes('@')) fail(401, 'Google sign-in failed. Try again.');
    let u = (p.sub && users.find(x => x.google_sub === String(p.sub))) || byEmail(email);
    if (!u) u = newUser({ email, name: String(p.name || '').trim(), picture: String(p.picture || ''), google_sub: String(p.sub || '') });
    u.verified = true;
    return session(u);
  },
  whoami: ({ me }) => ({ ok: true, user: userJson(me) }),
  profile({ me, b, method }) {
    if (method === 'POST') {
      if ('name' in b) { const n = String(b.name || '').trim(); if (!n) fail(422, 'Enter your name.'); me.name = n; }
      if ('bio' in b) me.bio = String(b.bio || '');
      if ('picture' in b) me.picture = String(b.picture || '');
      if (b.preferences && typeof b.preferences === 'object') Object.assign(me.prefs, b.preferences);
    }
    return { ok: true, user: userJson(me) };
  },
  'backup-export'({ me }) {
    const cs = myConvs(me), ids = new Set(cs.map(c => c.id));
    return { ok: true, backup: { version: 1, exported_at: stamp(), user: userJson(me), conversations: cs.map(c => convJson(c, me)),
      messages: msgs.filter(m => ids.has(m.conversation_id)) } };
  },
  devices({ me, b, method }) {
    if (method === 'POST' && b.fcm_token) devices.set(b.fcm_token, { user_id: me.id, platform: b.platform || 'fcm', app_version: b.app_version || '' });
    return { ok: true };
  },
  'push-register'({ me, origin }) {
    return { ok: true, push: { topic: me.topic, ntfy_base: origin + '/push', ws_url: `${origin.replace(/^http/, 'ws')}/push/${me.topic}/ws` } };
  },
  conversations({ me, b, method }) {
    if (method === 'POST') {
      const peer = byId(b.user_id);
      if (!peer) fail(404, 'That person was not found.');
      if (peer.id === me.id) fail(422, 'You cannot start a chat with yourself.');
      let c = convs.find(x => x.members.length === 2 && x.members.includes(me.id) && x.members.includes(peer.id));
      if (!c) convs.push(c = { id: convs.length + 1, members: [me.id, peer.id], created_at: stamp() });
      return { ok: true, conversation: convJson(c, me) };
    }
    const list = myConvs(me).map(c => convJson(c, me));
    list.sort((x, y) => ((y.last_message || {}).id || 0) - ((x.last_message || {}).id || 0) || y.id - x.id);
    return { ok: true, conversations: list };
  },
  users({ me, q }) {
    const s = String(q.q || '').trim().toLowerCase();
    if (s.length < 2) return { ok: true, users: [] };
    const found = users.filter(u => u.id !== me.id && (u.name.toLowerCase().includes(s) || u.email.includes(s)));
    return { ok: true, users: found.slice(0, 20).map(u => ({ id: u.id, name: u.name, email: u.email, picture: u.picture })) };
  },
  messages({ me, b, q, method }) {
    if (method !== 'POST') {
      const c = convFor(me, q.conversation_id), before = Number(q.before) || 0, after = Number(q.after) || 0, limit = Math.min(Number(q.limit) || 50, 200);
      const list = convMsgs(c).filter(m => (!before || m.id < before) && m.id > after);
      return { ok: true, storage: 'client', messages: after ? list.slice(0, limit) : list.slice(-limit) };
    }
    const c = convFor(me, b.conversation_id), cm = String(b.client_msg_id || '');
    const dup = cm && msgs.find(m => m.sender_id === me.id && m.client_msg_id === cm);
    if (dup) return { ok: true, message: dup, duplicate: true };
    const kind = b.kind === 'media' ? 'media' : 'text', body = String(b.body == null ? '' : b.body);
    let media;
    if (kind === 'media') {
      const md = b.media || {};
      if (!['image', 'video', 'audio', 'file'].includes(md.type) || !md.url) fail(422, 'The attachment is missing its type or URL.');
      media = { type: md.type, url: String(md.url), mime: String(md.mime || ''), caption: String(md.caption || ''), name: String(md.name || '') };
    } else if (!body.trim()) fail(422, 'Message is empty.');
    const m = { id: msgs.length + 1, conversation_id: c.id, sender_id: me.id, sender_name: me.name, body, kind, client_msg_id: cm,
      created_at: stamp(), media };
    msgs.push(m);
    for (const id of c.members) if (id !== me.id) publish(id, { type: 'message.new', ...m, message_id: m.id, message: m }, me.name || 'PamojaMeet');
    return { ok: true, message: m };
  },
  'messages-sync'({ me }) {
    const ids = new Set(myConvs(me).map(c => c.id));
    const list = msgs.filter(m => ids.has(m.conversation_id) && m.sender_id !== me.id && !acked.has(me.id + ':' + m.id));
    return { ok: true, storage: 'client', messages: list.slice(0, 200) };
  },
  'messages-ack'({ me, b }) {
    const m = msgs.find(x => x.id === Number(b.message_id)) || msgs.find(x => b.client_msg_id && x.client_msg_id === b.client_msg_id);
    if (m) acked.add(me.id + ':' + m.id);
    return { ok: true };
  },
  read({ me, b }) {
    const c = convFor(me, b.conversation_id), ms = convMsgs(c), key = c.id + ':' + me.id;
    const upTo = Number(b.message_id) || (ms.length ? ms[ms.length - 1].id : 0);
    reads.set(key, Math.max(reads.get(key) || 0, upTo));
    return { ok: true, conversation_id: c.id, last_read_id: reads.get(key) };
  },
  'media-upload-url'({ me, b, base }) {
    const key = rnd(16), name = String(b.filename || (b.purpose === 'profile' ? 'profile' : 'file')).replace(/[\/\\]/g, '_');
    uploads.set(key, { uid: me.id, mime: String(b.mime || 'application/octet-stream'), name, data: null });
    return { ok: true, upload: { driver: 'relay', media_key: key, upload_url: base + '?action=media-upload' } };
  },
  'media-upload'({ me, req, buf, origin }) {
    const f = multipart(buf, req.headers['content-type']);
    if (!f || !f.file || typeof f.file === 'string') fail(422, 'No file was uploaded.');
    const slot = uploads.get(f.media_key);
    if (!slot || slot.uid !== me.id) fail(422, 'This upload slot is unknown.');
    Object.assign(slot, { data: f.file.data, mime: f.mime || f.file.type || slot.mime, name: f.file.filename || slot.name });
    const url = `${origin}/media/${f.media_key}/${encodeURIComponent(slot.name)}`;
    return { ok: true, media: { url, mime: slot.mime, size: slot.data.length, name: slot.name, media_key: f.media_key } };
  },
  'call-offer'({ me, b, origin }) {
    const conv = convFor(me, b.conversation_id), peer = byId(conv.members.find(id => id !== me.id));
    if (!peer) fail(422, 'There is no one to call in this chat.');
    const type = b.call_type === 'voice' ? 'voice' : 'video', room = 'pm-' + rnd(8), id = calls.length + 1;
    rooms.add(room);
    const c = { id, call_id: id, conversation_id: conv.id, call_type: type, status: 'ringing', room_id: room, caller_id: me.id,
      caller_name: me.name, callee_id: peer.id, callee_name: peer.name, url: `${origin}/call/${room}?type=${type}`, created_at: stamp(), t0: Date.now() };
    c.embed_url = c.url;
    calls.push(c);
    publish(peer.id, { type: 'call.incoming', ...ring(c) }, `Incoming ${type} call`, c);
    return { ok: true, call: callFor(me, id)[1] };
  },
  'call-respond'({ me, b }) {
    const [c] = callFor(me, b.call_id);
    if (me.id !== c.callee_id) fail(403, 'Only the person called can answer.');
    if (c.status !== 'ringing') fail(409, `This call has already ${c.status === 'accepted' ? 'been answered' : 'ended'}.`);
    const accept = b.response === 'accept';
    c.status = accept ? 'accepted' : 'declined';
    c[accept ? 'answered_at' : 'ended_at'] = stamp();
    callEvent(c, me, accept ? 'call.accepted' : 'call.declined', accept ? { url: c.url } : {});
    return { ok: true, result: { call_id: c.id, status: c.status, url: accept ? c.url : '', room_id: c.room_id, call_type: c.call_type } };
  },
  'call-cancel': ctx => finishCall(ctx, ['ringing'], 'cancelled', 'call.cancelled'),
  'call-expire': ctx => finishCall(ctx, ['ringing'], 'missed', 'call.missed'),
  'call-end': ctx => finishCall(ctx, ['ringing', 'accepted'], 'ended', 'call.ended'),
  'call-status': ({ me, q }) => ({ ok: true, call: callFor(me, q.call_id)[1] }),
  'call-incoming'({ me }) {
    return { ok: true, calls: calls.filter(c => c.callee_id === me.id && callState(c).status === 'ringing').map(ring) };
  },
  logout({ token }) { sessions.delete(token); return { ok: true }; },
};
const PUBLIC = new Set(['register', 'resend-verification', 'session', 'verify-email', 'forgot-password', 'forgot-password-phone',
  'reset-password', 'reset-password-code', 'phone-start', 'phone-verify', 'session-google']);

// The call page reports "connected" to the app's PamojaCallBridge; the app's controls are no-ops.
const callPage = room => `<!doctype html><html><head><meta charset="utf-8"><title>PamojaMeet call</title></head><body>
<p>Call room ${room}</p><script>
var B = window.PamojaCallBridge, f = function () {};
window.pamojaSetAudioMuted = window.pamojaSetVideoMuted = window.pamojaHangUp = f;
if (B) { B.onStateChange('connecting', ''); setTimeout(function () { B.onStateChange('connected', ''); }, 300); }
</script></body></html>`;

function send(res, status, body, type = 'application/json; charset=utf-8') {
  const data = Buffer.isBuffer(body) ? body : Buffer.from(typeof body === 'string' ? body : JSON.stringify(body));
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': data.length });
  res.end(data);
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const buf = Buffer.concat(chunks), url = new URL(req.url, 'http://x'), path = url.pathname;
    const origin = 'http://' + (req.headers.host || '127.0.0.1:' + server.address().port), q = Object.fromEntries(url.searchParams);
    try {
      if (path.endsWith('/api-chat.php')) {
        const fn = A[q.action];
        if (!fn || !Object.hasOwn(A, q.action)) return send(res, 404, { ok: false, error: 'Unknown action' });
        let b = {};
        if (q.action !== 'media-upload' && buf.length) { try { b = Object(JSON.parse(buf.toString())); } catch { b = {}; } }
        const ctx = { req, buf, b, q, method: req.method, origin, base: origin + path };
        if (!PUBLIC.has(q.action)) Object.assign(ctx, auth(req));
        return send(res, 200, fn(ctx));
      }
      if (path === '/outbox') return send(res, 200, q.to ? outbox.filter(e => e.to === q.to) : outbox);
      let m = /^\/push\/([^/]+)\/json$/.exec(path);
      if (m) return send(res, 200, since(topic(decodeURIComponent(m[1])).list, q.since));
      m = /^\/media\/([0-9a-f]+)(\/.*)?$/.exec(path);
      if (m && uploads.has(m[1]) && uploads.get(m[1]).data) { const u = uploads.get(m[1]); return send(res, 200, u.data, u.mime); }
      m = /^\/call\/([\w-]+)$/.exec(path);
      if (m && rooms.has(m[1])) return send(res, 200, callPage(m[1]), 'text/html; charset=utf-8');
      send(res, 404, { ok: false, error: 'Not found' });
    } catch (e) {
      if (e instanceof Fail) return send(res, e.status, { ok: false, error: e.message, ...e.extra });
      console.error(e);
      send(res, 500, { ok: false, error: 'Chat request failed' });
    }
  });
});
server.on('upgrade', upgrade);
server.listen(Number(process.argv[2] || process.env.PORT || 0), '127.0.0.1', () => {
  console.log(`http://127.0.0.1:${server.address().port}/api-chat.php`);
});
