// Stand-in replacement for the app's servers. The maker's servers can't be reached here, so this one
// Node.js program serves every host the app names, on one port, over an in-memory store (nothing
// survives a restart). The app replaces scheme and host of each fixed base URL with
// http://127.0.0.1:<PORT> and keeps the paths, which is why the services below don't share paths.
//
// Start: npm ci --prefix stubs/server && node stubs/server/server.js
// Environment: PORT (default 8099; it listens on 127.0.0.1 only), JANUS_URL (meeting tunnel handed
// out, default ws://127.0.0.1:8188), TURN_URIS (comma list, default turn:127.0.0.1:3478), STUN_URI
// (default stun:127.0.0.1:3478), TURN_SECRET (coturn static-auth-secret for the TURN REST
// credentials; random when unset), CALL_TIMEOUT (ring time in seconds, default 30).
//
// Auth server (AuthApiService; tokens: access 1 h, refresh 30 days)
//   GET  /oauth/authorize   sign-in page: query client_id, redirect_uri, code_challenge,
//                           code_challenge_method (S256 or plain), state. A plain form asks for an
//                           e-mail address; POST /oauth/authorize creates or finds that account and
//                           redirects to redirect_uri?code=...&state=...
//   POST /oauth/token       form grant_type=authorization_code (code, code_verifier checked against
//                           the challenge, redirect_uri as given to authorize) or
//                           grant_type=refresh_token (refresh_token). Any client_id and
//                           client_secret are accepted.
//   POST /oauth/signout     form access_token: the token and its refresh token stop working.
//   GET  /v1.2/me           ?access_token= (or Authorization: Bearer): the account.
// Core API (ApiService). Credentials: Authorization: Bearer <token> (or the bare token, or an
// access_token query), the token being an account access token or a device token from binding.
//   GET    /v1.2/device?device_type=            the account's devices
//   POST   /v1.2/device                         bind a new KoiCode, or rebind one of the account's
//                                              codes (rebind_by_device_code + device_code)
//   GET    /v1.2/device/search?device_code=&device_id=&device_type=
//   PUT    /v1.2/device/{id}                    device_name, access_control_mode, info (display
//                                              name, FCM token as reg_id, ...)
//   DELETE /v1.2/device/{id}                    unbind
//   POST   /v1.2/device/{id}/avatar             multipart image; DELETE removes it
//   GET    /v1.2/device/{id}/avatar/{icon|medium|small}   the stored image (ETag, If-None-Match)
//   GET    /v1.2/device/{id}/network            resources; a box (NAS/QNE) has a "tunnel"
//   POST   /v1.2/messaging/device_message       send to device ids; also queued as push data
//   GET    /v1.2/messaging/device_message?access_token=&device_id=&limit=&data.event=&since=&until=
//   Errors: HTTP 4xx with {code, message}; code 1020001 = no such device, 1020003 = the device
//   token was replaced because the KoiCode was bound again on another phone.
// TURN API (TurnService)
//   GET /restful/v2/janus/turn?api=<URL-safe Base64 of {"access_token","device_id"}>
//       -> {username, password, uris, ttl}; coturn REST credentials (HMAC-SHA1 of TURN_SECRET).
// Peer service (call/*.java). Replies are HTTP 200 with a JSON object; failures carry
// {error: <code>, reason} as ApiClient reads them (401 = renew the token, 410 = peer unknown).
// Authentication: query auth=P<peerId>:<token>.
//   PUT  /restful/v2/peer?appkey=               {uid?, key: Base64 X.509 RSA public key} -> {uid}
//   GET  /restful/v2/peer/{id}                  the peer (410 when unknown)
//   GET  /restful/v2/peer/{id}/token            -> {nonce}; again with &signature=<Base64
//                                              MD5withRSA signature of the nonce bytes> -> {token}
//   POST /restful/v2/peer/{id}                  check-in {brand, model, serial, push{type, token}, zone}
//   PUT  /restful/v2/peer/{id}/binding          {lang, value: device id}: a "bind" message with a
//                                              nonce goes to that device (device message + push)
//   POST /restful/v2/peer/{id}/binding          {nonce} -> {value, verified}
//   GET  /restful/v2/peer/{id}/binding          -> {value, verified}, or {} when not bound
//   POST|PUT|PATCH /restful/v2/peer/{id}/call[?qmeeting=1]   {callee, zone, alias, timeout,
//                                              metadata} -> {uid, ice_servers, room{name, urls,
//                                              token, createtime}, timeout}; {state:"canceled",
//                                              alias} cancels by alias
//   POST|PUT|PATCH /restful/v2/peer/{id}/call/{callId}   {callee} invite, {state: answered |
//                                              rejected | canceled}, or any other body = report
//   A peer's identity in calls and rooms is the device id it is bound to (its peer id until bound).
//   Call, answer, reject and cancel become push data {peer, time, body: JSON text} for the push
//   tokens of the other side: the FCM token (reg_id) of its device and its check-in push token.
//   Body of a call: {event:"call", uid, caller, callee, expire, timeout, room{name, createtime},
//   metadata}; of the others: {event: "answer"|"reject"|"cancel", state, uid, caller, callee,
//   partner, answer_type, metadata}. Meetings (qmeeting=1) get metadata.extra_meeting_tunnel =
//   [JANUS_URL] in the call and in the answer. A call to a box device (NAS/QNE) that no peer is
//   bound to is answered at once by this server on the box's behalf. A P2P TRANSFER reject that
//   names a device rings the caller into the call that device is in: the newest room that lists it
//   (transferInto).
// P2P media room
//   GET /restful/v2/room/connectinfo            Authorization: Bearer <room token from the call>
//       -> {room{name, token, urls: [ws://<host>/restful/v2/room/signaling]}, ice_servers{user,
//       password, urls}}
//   WebSocket /restful/v2/room/signaling        Authorization: Bearer <room token> (or ?token=).
//       Relays {from, type, to?, body} between the peers of one room (from is set to the sender's
//       identity; without to it goes to every other peer). Peers already in the room get
//       {from:"", type:"participant-connected", body:{identity}} when one joins, and
//       participant-disconnected when it leaves. Heartbeats are not relayed.
// Feedback API (FeedbackApiService). Authorization headers are not checked (their values are not
// in the app's code).
//   GET  /_key/akeneo.php                       -> a key as plain text (valid 1 h)
//   GET  /_api/akeneo/sfproduct_pf.php?family=&token=<key>  -> {col_num, con: [products]}
//   GET  /salesforce/v1/picklist?picklist=Country|Case Timezone&lang=  -> [{VALUE, API_KEY}]
//   POST /salesforce/v1/cases                   create a case
//   POST /salesforce/v1/cases/attachment        add attachment links to a case's reply record
//   POST /api/v1/casefile/upload                multipart caseId, replyRecordId, file -> {url}
//   GET  /api/v1/casefile/{fileId}              the uploaded file
// Push delivery (for the Firebase stand-in, which polls it)
//   GET /push/{token}                           the messages queued for that push token, as a JSON
//                                              array of string maps; they are removed from the queue
'use strict';

const crypto = require('crypto');
const http = require('http');
const express = require('express');
const { WebSocketServer } = require('ws');

const PORT = Number(process.env.PORT || 8099);
const HOST = '127.0.0.1';
const JANUS_URL = process.env.JANUS_URL || 'ws://127.0.0.1:8188';
const TURN_URIS = (process.env.TURN_URIS || 'turn:127.0.0.1:3478').split(',').filter(Boolean);
const STUN_URI = process.env.STUN_URI || 'stun:127.0.0.1:3478';
const TURN_SECRET = process.env.TURN_SECRET || crypto.randomBytes(32).toString('hex');
const CALL_TIMEOUT = Number(process.env.CALL_TIMEOUT || 30);
const ROOM_SECRET = crypto.randomBytes(32);

const ACCESS_TTL = 3600;
const REFRESH_TTL = 30 * 24 * 3600;
const PEER_TOKEN_TTL = 24 * 3600;
const ROOM_TOKEN_TTL = 6 * 3600;
const BIND_TTL = 300;
const PUSH_QUEUE_MAX = 200;

const ERR_NO_DEVICE = 1020001;
const ERR_TOKEN_REPLACED = 1020003;

// ---------------------------------------------------------------------------------------------
// Helpers

const newId = (bytes = 16) => crypto.randomBytes(bytes).toString('hex');
const nowMs = () => Date.now();
const nowS = () => Math.floor(Date.now() / 1000);
const iso = (ms = Date.now()) => new Date(ms).toISOString();
const str = (v) => (v === undefined || v === null ? '' : String(v));
const isObj = (v) => v !== null && typeof v === 'object' && !Array.isArray(v);

// One value of a query parameter (repeated parameters give their first value).
function q(req, name) {
  const v = req.query[name];
  return str(Array.isArray(v) ? v[0] : v);
}

function baseUrl(req, scheme = 'http') {
  return `${scheme}://${req.headers.host || `${HOST}:${PORT}`}`;
}

function randomDigits(n) {
  let s = '';
  while (s.length < n) s += crypto.randomInt(0, 10);
  return s;
}

function isBoxType(type) {
  return type !== '' && 'NAS,QNE'.includes(type);
}

// Minimal multipart/form-data reader over a raw body: [{name, filename, type, data}].
function parseMultipart(req) {
  const m = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(req.headers['content-type'] || '');
  if (!m || !Buffer.isBuffer(req.body)) return null;
  const body = req.body;
  const delimiter = Buffer.from(`--${m[1] || m[2]}`);
  const nextDelimiter = Buffer.from(`\r\n--${m[1] || m[2]}`);
  const parts = [];
  let pos = body.indexOf(delimiter);
  while (pos !== -1) {
    const start = pos + delimiter.length;
    if (body.subarray(start, start + 2).toString() === '--') break;
    const next = body.indexOf(nextDelimiter, start);
    if (next === -1) break;
    const chunk = body.subarray(start + 2, next);
    const sep = chunk.indexOf('\r\n\r\n');
    if (sep !== -1) {
      const head = chunk.subarray(0, sep).toString('utf8');
      const disposition = /content-disposition:([^\r\n]*)/i.exec(head);
      const name = disposition && /\bname="([^"]*)"/i.exec(disposition[1]);
      const filename = disposition && /\bfilename="([^"]*)"/i.exec(disposition[1]);
      const type = /content-type:\s*([^\r\n]+)/i.exec(head);
      parts.push({
        name: name ? name[1] : '',
        filename: filename ? filename[1] : null,
        type: type ? type[1].trim() : 'application/octet-stream',
        data: Buffer.from(chunk.subarray(sep + 4)),
      });
    }
    pos = next + 2;
  }
  return parts;
}

// HS256 JSON Web Tokens for the P2P room.
function signJwt(payload) {
  const head = Buffer.from(JSON.stringify({ alg: 'HS256', typ: 'JWT' })).toString('base64url');
  const body = Buffer.from(JSON.stringify(payload)).toString('base64url');
  const sig = crypto.createHmac('sha256', ROOM_SECRET).update(`${head}.${body}`).digest('base64url');
  return `${head}.${body}.${sig}`;
}

function verifyJwt(token) {
  const parts = str(token).split('.');
  if (parts.length !== 3) return null;
  const expected = crypto.createHmac('sha256', ROOM_SECRET).update(`${parts[0]}.${parts[1]}`).digest();
  const given = Buffer.from(parts[2], 'base64url');
  if (given.length !== expected.length || !crypto.timingSafeEqual(given, expected)) return null;
  try {
    const payload = JSON.parse(Buffer.from(parts[1], 'base64url').toString('utf8'));
    if (typeof payload.exp === 'number' && payload.exp < nowS()) return null;
    return payload;
  } catch (e) {
    return null;
  }
}

function roomToken(identity, roomName) {
  const iat = nowS();
  return signJwt({ jti: newId(8), iat, exp: iat + ROOM_TOKEN_TTL, sub: identity, grant: { identity, room: { name: roomName } } });
}

function bearer(req) {
  const h = str(req.headers.authorization).trim();
  return /^bearer\s+/i.test(h) ? h.replace(/^bearer\s+/i, '') : h;
}

// TURN REST credentials as coturn's use-auth-secret checks them.
function turnCredentials(name) {
  const ttl = 24 * 3600;
  const username = `${nowS() + ttl}:${name}`;
  const password = crypto.createHmac('sha1', TURN_SECRET).update(username).digest('base64');
  return { username, password, uris: TURN_URIS, ttl };
}

// ---------------------------------------------------------------------------------------------
// Store

const accounts = new Map(); // userId -> account
const accountsByEmail = new Map(); // email -> userId
const authCodes = new Map(); // code -> {userId, redirectUri, challenge, method, expires}
const accessTokens = new Map(); // token -> {userId, refreshToken, expires}
const refreshTokens = new Map(); // token -> {userId, accessToken, expires}
const devices = new Map(); // deviceId -> device
const deviceIdsByCode = new Map(); // device code -> deviceId
const deviceIdsByToken = new Map(); // device token -> deviceId
const replacedDeviceTokens = new Set(); // tokens replaced by binding the code again
const pushQueues = new Map(); // push token -> [string map]
const peers = new Map(); // peerId -> peer
const calls = new Map(); // callId -> call
const rooms = new Map(); // room name -> Map(identity -> socket)
const aidKeys = new Map(); // feedback key -> expires
const cases = new Map(); // caseId -> case
const caseFiles = new Map(); // fileId -> {name, type, data}
let messageSeq = 0;
let caseSeq = 0;

function queuePush(token, data) {
  if (!token) return;
  const queue = pushQueues.get(token) || [];
  queue.push(data);
  if (queue.length > PUSH_QUEUE_MAX) queue.splice(0, queue.length - PUSH_QUEUE_MAX);
  pushQueues.set(token, queue);
}

// Stores a message for a device (listed by GET messaging/device_message) and queues its push data
// for the device's FCM token.
function deliverDeviceMessage(device, { messageId = newId(12), fromId, title, message, data, push }) {
  const msg = {
    seq: ++messageSeq,
    message_id: messageId,
    created_at: iso(),
    from_id: fromId,
    title: str(title),
    message: str(message),
    data,
    to_target_ids: [device.device_id],
  };
  device.messages.push(msg);
  if (device.messages.length > 500) device.messages.shift();
  queuePush(device.info.reg_id, push);
  return msg;
}

// Drops what has expired.
setInterval(() => {
  const ms = nowMs();
  for (const [k, v] of authCodes) if (v.expires < ms) authCodes.delete(k);
  for (const [k, v] of accessTokens) if (v.expires < ms) accessTokens.delete(k);
  for (const [k, v] of refreshTokens) if (v.expires < ms) refreshTokens.delete(k);
  for (const [k, v] of aidKeys) if (v < ms) aidKeys.delete(k);
  for (const [k, v] of calls) if (v.createtime * 1000 + 24 * 3600 * 1000 < ms) calls.delete(k);
}, 60 * 1000).unref();

// ---------------------------------------------------------------------------------------------
// App

const app = express();
app.set('query parser', 'simple');
app.set('etag', false);
app.disable('x-powered-by');
app.use(express.json({ limit: '2mb', type: ['application/json', 'application/*+json'] }));
app.use(express.urlencoded({ extended: false }));
app.use(express.raw({ type: 'multipart/form-data', limit: '50mb' }));

// ---------------------------------------------------------------------------------------------
// Auth server

const escapeHtml = (s) => str(s).replace(/[&<>"']/g, (c) => `&#${c.charCodeAt(0)};`);

function signInPage(params, error) {
  const hidden = ['client_id', 'redirect_uri', 'code_challenge', 'code_challenge_method', 'state', 'scope']
    .map((k) => `<input type="hidden" name="${k}" value="${escapeHtml(params[k])}">`).join('\n');
  return `<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<title>Sign in</title></head>
<body>
<h1>Sign in</h1>
${error ? `<p id="error">${escapeHtml(error)}</p>` : ''}
<form method="post" action="/oauth/authorize">
${hidden}
<label for="email">E-mail</label>
<input id="email" name="email" type="email" required autofocus>
<button id="submit" type="submit">Sign in</button>
</form>
</body></html>
`;
}

function authorizeParams(src) {
  const p = {};
  for (const k of ['client_id', 'redirect_uri', 'code_challenge', 'code_challenge_method', 'state', 'scope', 'email']) {
    const v = src[k];
    p[k] = str(Array.isArray(v) ? v[0] : v);
  }
  return p;
}

function checkAuthorizeParams(p) {
  let uri;
  try {
    uri = new URL(p.redirect_uri);
  } catch (e) {
    return 'redirect_uri is missing or not a URL';
  }
  if (uri.hash) return 'redirect_uri must not have a fragment';
  if (!p.code_challenge) return 'code_challenge is missing';
  if (!['', 'S256', 'plain'].includes(p.code_challenge_method)) return 'code_challenge_method must be S256 or plain';
  return null;
}

app.get('/oauth/authorize', (req, res) => {
  const p = authorizeParams(req.query);
  const problem = checkAuthorizeParams(p);
  if (problem) return res.status(400).type('text/plain').send(problem);
  res.type('html').send(signInPage(p));
});

app.post('/oauth/authorize', (req, res) => {
  const p = authorizeParams(req.body || {});
  const problem = checkAuthorizeParams(p);
  if (problem) return res.status(400).type('text/plain').send(problem);
  const email = p.email.trim().toLowerCase();
  if (!/^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(email)) {
    return res.status(400).type('html').send(signInPage(p, 'Enter a valid e-mail address.'));
  }
  let userId = accountsByEmail.get(email);
  if (!userId) {
    userId = newId(12);
    const created = iso();
    accounts.set(userId, { userId, email, displayName: email.split('@')[0], contactId: newId(9), createdAt: created, updatedAt: created });
    accountsByEmail.set(email, userId);
  }
  const code = newId(20);
  authCodes.set(code, {
    userId,
    redirectUri: p.redirect_uri,
    challenge: p.code_challenge,
    method: p.code_challenge_method || 'plain',
    expires: nowMs() + 10 * 60 * 1000,
  });
  const target = new URL(p.redirect_uri);
  target.searchParams.set('code', code);
  if (p.state) target.searchParams.set('state', p.state);
  res.redirect(302, target.toString());
});

function issueTokens(userId) {
  const accessToken = newId(24);
  const refreshToken = newId(24);
  accessTokens.set(accessToken, { userId, refreshToken, expires: nowMs() + ACCESS_TTL * 1000 });
  refreshTokens.set(refreshToken, { userId, accessToken, expires: nowMs() + REFRESH_TTL * 1000 });
  return { access_token: accessToken, refresh_token: refreshToken, token_type: 'Bearer', expires_in: ACCESS_TTL, scope: [] };
}

function revokeAccessToken(token) {
  const entry = accessTokens.get(token);
  if (!entry) return false;
  accessTokens.delete(token);
  refreshTokens.delete(entry.refreshToken);
  return true;
}

app.post('/oauth/token', (req, res) => {
  const b = req.body || {};
  const fail = (error, description) => res.status(400).json({ error, error_description: description });
  if (b.grant_type === 'authorization_code') {
    const entry = authCodes.get(str(b.code));
    if (!entry || entry.expires < nowMs()) return fail('invalid_grant', 'unknown or expired code');
    authCodes.delete(str(b.code));
    if (str(b.redirect_uri) !== entry.redirectUri) return fail('invalid_grant', 'redirect_uri does not match');
    const verifier = str(b.code_verifier);
    const derived = entry.method === 'S256' ? crypto.createHash('sha256').update(verifier).digest('base64url') : verifier;
    if (!verifier || derived !== entry.challenge) return fail('invalid_grant', 'code_verifier does not match code_challenge');
    return res.json(issueTokens(entry.userId));
  }
  if (b.grant_type === 'refresh_token') {
    const entry = refreshTokens.get(str(b.refresh_token));
    if (!entry || entry.expires < nowMs()) return fail('invalid_grant', 'unknown or expired refresh_token');
    refreshTokens.delete(str(b.refresh_token));
    accessTokens.delete(entry.accessToken);
    return res.json(issueTokens(entry.userId));
  }
  return fail('unsupported_grant_type', 'grant_type must be authorization_code or refresh_token');
});

app.post('/oauth/signout', (req, res) => {
  const token = str((req.body || {}).access_token) || bearer(req);
  if (!token) return res.status(400).json({ code: 400, message: 'access_token is missing' });
  revokeAccessToken(token);
  res.json({ code: 0, message: 'OK' });
});

function accountOf(token) {
  const entry = accessTokens.get(token);
  if (!entry || entry.expires < nowMs()) return null;
  return accounts.get(entry.userId) || null;
}

function emptyAvatars() {
  return { cn: { icon: '', medium: '', small: '' }, global: { icon: '', medium: '', small: '' } };
}

app.get('/v1.2/me', (req, res) => {
  const account = accountOf(q(req, 'access_token') || bearer(req));
  if (!account) return res.status(401).json({ code: 401, message: 'invalid or expired access token' });
  res.json({
    code: 0,
    message: 'OK',
    result: {
      avatars: emptyAvatars(),
      contact_id: account.contactId,
      country: '',
      created_at: account.createdAt,
      display_name: account.displayName,
      emails: [{ added_on: account.createdAt, email: account.email, is_primary: true, is_verified: true, mail_sent_at: '', updated_at: account.updatedAt }],
      first_name: '',
      gender: 0,
      is_2step_auth: false,
      language: '',
      last_name: '',
      password_updated_at: '',
      password_warning_date: '',
      phones: [],
      portal_notify: false,
      secure: { added_on: '', country_code: '', phone_number: '', two_step_enabled: false, verified: false, verify_type: '' },
      social_signin: { facebook: false, google: false },
      subscribed: false,
      timezone: { listName: '', listValue: 0, offset: 0, tzName: '', tzPath: '' },
      two_step_warning_at: '',
      updated_at: account.updatedAt,
      user_id: account.userId,
    },
  });
});

// ---------------------------------------------------------------------------------------------
// Core API

const core = express.Router();

// Resolves the caller's credentials into {userId, deviceId?}; answers the error itself otherwise.
function coreAuth(req, res, token = bearer(req) || q(req, 'access_token')) {
  const account = accountOf(token);
  if (account) return { userId: account.userId, deviceId: null };
  const deviceId = deviceIdsByToken.get(token);
  if (deviceId && devices.has(deviceId)) return { userId: devices.get(deviceId).user_id, deviceId };
  if (replacedDeviceTokens.has(token)) {
    res.status(403).json({ code: ERR_TOKEN_REPLACED, message: 'this KoiCode is signed in on another device' });
  } else {
    res.status(401).json({ code: 401, message: 'invalid or expired access token' });
  }
  return null;
}

// The device named in the path, when the caller is that device or its account.
function ownDevice(req, res, auth) {
  const device = devices.get(req.params.deviceId);
  if (!device) {
    res.status(404).json({ code: ERR_NO_DEVICE, message: 'device not found' });
    return null;
  }
  if (auth.deviceId ? auth.deviceId !== device.device_id : auth.userId !== device.user_id) {
    res.status(403).json({ code: 403, message: 'not allowed for this device' });
    return null;
  }
  return device;
}

function avatarsOf(device, req) {
  if (!device.avatar) return emptyAvatars();
  const url = (size) => `${baseUrl(req)}/v1.2/device/${device.device_id}/avatar/${size}?v=${device.avatar.etag}`;
  const set = { icon: url('icon'), medium: url('medium'), small: url('small') };
  return { cn: { ...set }, global: { ...set } };
}

const INFO_KEYS = ['app_id', 'app_version', 'device_type', 'display_name', 'firmware_type', 'firmware_version', 'locale', 'model_name', 'reg_id', 'reg_id_status'];

function infoOf(device, withRegId) {
  const info = {};
  for (const k of INFO_KEYS) info[k] = str(device.info[k]);
  if (!withRegId) {
    info.reg_id = '';
    info.reg_id_status = '';
  }
  return info;
}

const NO_PERMISSIONS = {
  basic_info: false, private_local_service: false, private_package_service: false, protected_package_service: false,
  public_local_service: false, public_package_service: false, remote_access: false,
};

// A device as the account's own list shows it (DeviceInfoResult).
function ownDeviceJson(device, req) {
  return {
    access_code: '',
    access_control_mode: device.access_control_mode,
    avatars: avatarsOf(device, req),
    created_at: device.created_at,
    device_code: device.device_code,
    device_id: device.device_id,
    device_name: device.device_name,
    has_avatar: !!device.avatar,
    info: infoOf(device, true),
    local_services: [],
    local_users: [],
    model_info: { name: str(device.info.model_name) },
    packages: [],
    permissions: { ...NO_PERMISSIONS, basic_info: true },
    rebind_by_device_code: false,
    remote_access_supported: false,
    starred: false,
    token: device.token,
    updated_at: device.updated_at,
    user_id: device.user_id,
  };
}

// A device as a search shows it to anyone (SearchDeviceResult): no token, no FCM token.
function searchDeviceJson(device, req) {
  return {
    access_control_mode: device.access_control_mode,
    avatars: avatarsOf(device, req),
    device_code: device.device_code,
    device_id: device.device_id,
    device_name: device.device_name,
    info: infoOf(device, false),
    permissions: { ...NO_PERMISSIONS, basic_info: true },
    remote_access_supported: false,
    token: '',
  };
}

function typeFilter(value) {
  const types = str(value).split(',').map((t) => t.trim()).filter(Boolean);
  return (device) => types.length === 0 || types.includes(str(device.info.device_type));
}

function newDeviceToken(device) {
  if (device.token) {
    deviceIdsByToken.delete(device.token);
    replacedDeviceTokens.add(device.token);
  }
  device.token = newId(24);
  deviceIdsByToken.set(device.token, device.device_id);
}

// Copies plain values of a request's info into the device. Binding sends every DeviceInfo field,
// empty ones as "", so there an empty value keeps what the device had.
function mergeInfo(device, info, keepOnEmpty = false) {
  if (!isObj(info)) return;
  for (const [k, v] of Object.entries(info)) {
    if (v === null || v === undefined || isObj(v) || Array.isArray(v)) continue;
    if (keepOnEmpty && str(v) === '') continue;
    if (k === 'reg_id' && str(v) !== str(device.info.reg_id)) device.info.reg_id_status = str(v) ? 'valid' : '';
    device.info[k] = str(v);
  }
}

core.get('/device', (req, res) => {
  const auth = coreAuth(req, res);
  if (!auth) return;
  const match = typeFilter(q(req, 'device_type'));
  const result = [...devices.values()].filter((d) => d.user_id === auth.userId && match(d)).map((d) => ownDeviceJson(d, req));
  res.json({ code: 0, message: 'OK', result });
});

core.post('/device', (req, res) => {
  const auth = coreAuth(req, res);
  if (!auth) return;
  const b = req.body || {};
  if (!isObj(b.info)) return res.status(400).json({ code: 400, message: 'info is missing' });
  let device;
  if (b.rebind_by_device_code === true) {
    device = devices.get(deviceIdsByCode.get(str(b.device_code)));
    if (!device) return res.status(404).json({ code: ERR_NO_DEVICE, message: 'device code not found' });
    if (device.user_id !== auth.userId) return res.status(403).json({ code: 403, message: 'the device code belongs to another account' });
    mergeInfo(device, b.info, true);
    if (str(b.info.display_name)) device.device_name = str(b.info.display_name);
    if (b.access_control_mode) device.access_control_mode = str(b.access_control_mode);
    device.updated_at = iso();
  } else {
    let code;
    // no leading 0: a meeting joins Janus with the KoiCode as a number, which would drop it
    do code = randomDigits(9); while (code[0] === '0' || deviceIdsByCode.has(code));
    const created = iso();
    device = {
      device_id: newId(16),
      device_code: code,
      user_id: auth.userId,
      device_name: str(b.info.display_name),
      access_control_mode: str(b.access_control_mode),
      info: {},
      token: '',
      avatar: null,
      messages: [],
      created_at: created,
      updated_at: created,
    };
    mergeInfo(device, b.info);
    devices.set(device.device_id, device);
    deviceIdsByCode.set(code, device.device_id);
  }
  newDeviceToken(device);
  res.json({ code: 0, message: 'OK', result: { device_id: device.device_id, device_code: device.device_code, token: device.token } });
});

core.get('/device/search', (req, res) => {
  const auth = coreAuth(req, res);
  if (!auth) return;
  const code = q(req, 'device_code');
  const id = q(req, 'device_id');
  const match = typeFilter(q(req, 'device_type'));
  const result = !code && !id ? [] : [...devices.values()]
    .filter((d) => (!code || d.device_code === code) && (!id || d.device_id === id) && match(d))
    .map((d) => searchDeviceJson(d, req));
  res.json({ code: 0, message: 'OK', result });
});

core.put('/device/:deviceId', (req, res) => {
  const auth = coreAuth(req, res);
  if (!auth) return;
  const device = ownDevice(req, res, auth);
  if (!device) return;
  const b = req.body || {};
  if (b.device_name !== undefined && b.device_name !== null) device.device_name = str(b.device_name);
  if (b.access_control_mode !== undefined && b.access_control_mode !== null) device.access_control_mode = str(b.access_control_mode);
  if (isObj(b.info)) {
    mergeInfo(device, b.info);
    if (b.device_name == null && b.info.display_name != null) device.device_name = str(b.info.display_name);
  }
  const period = Math.max(0, nowS() - Math.floor(Date.parse(device.updated_at) / 1000));
  device.updated_at = iso();
  res.json({ code: 0, message: 'OK', result: { updated_period: period } });
});

core.delete('/device/:deviceId', (req, res) => {
  const auth = coreAuth(req, res);
  if (!auth) return;
  const device = ownDevice(req, res, auth);
  if (!device) return;
  devices.delete(device.device_id);
  deviceIdsByCode.delete(device.device_code);
  deviceIdsByToken.delete(device.token);
  for (const peer of peers.values()) {
    if (peer.binding && peer.binding.value === device.device_id) peer.binding.verified = false;
  }
  res.json({ code: 0, message: 'OK' });
});

core.post('/device/:deviceId/avatar', (req, res) => {
  const auth = coreAuth(req, res);
  if (!auth) return;
  const device = ownDevice(req, res, auth);
  if (!device) return;
  const parts = parseMultipart(req);
  const part = parts && (parts.find((p) => p.filename !== null) || parts[0]);
  if (!part || part.data.length === 0) return res.status(400).json({ code: 400, message: 'multipart image part is missing' });
  const type = part.type === 'application/octet-stream' && /\.png$/i.test(part.filename || '') ? 'image/png' : part.type;
  device.avatar = { data: part.data, type, etag: crypto.createHash('md5').update(part.data).digest('hex') };
  device.updated_at = iso();
  res.json({ code: 0, message: 'OK' });
});

core.delete('/device/:deviceId/avatar', (req, res) => {
  const auth = coreAuth(req, res);
  if (!auth) return;
  const device = ownDevice(req, res, auth);
  if (!device) return;
  device.avatar = null;
  device.updated_at = iso();
  res.json({ code: 0, message: 'OK' });
});

core.get('/device/:deviceId/avatar/:size(icon|medium|small)', (req, res) => {
  const device = devices.get(req.params.deviceId);
  if (!device || !device.avatar) return res.status(404).end();
  const etag = `"${device.avatar.etag}"`;
  res.set({ ETag: etag, 'Cache-Control': 'no-cache' });
  const match = str(req.headers['if-none-match']).split(',').map((t) => t.trim().replace(/^W\//, ''));
  if (match.includes(etag) || match.includes(device.avatar.etag)) return res.status(304).end();
  res.type(device.avatar.type).send(device.avatar.data);
});

core.get('/device/:deviceId/network', (req, res) => {
  const auth = coreAuth(req, res);
  if (!auth) return;
  const device = devices.get(req.params.deviceId);
  if (!device) return res.status(404).json({ code: ERR_NO_DEVICE, message: 'device not found' });
  const resources = [];
  if (isBoxType(str(device.info.device_type))) {
    const janus = new URL(JANUS_URL);
    resources.push({
      protocol: janus.protocol.replace(':', ''),
      type: 'tunnel',
      host: janus.hostname,
      ipv4: janus.hostname,
      ipv6: '',
      port: janus.port || (janus.protocol === 'wss:' ? '443' : '80'),
      cloud_link_id: device.device_code,
      error: '',
    });
  }
  res.json({ code: 0, message: 'OK', result: { token: '', resources } });
});

// The data of a listed message, kept to the types the app's Data/Body models read.
function messageData(data) {
  const out = {};
  if (!isObj(data)) return out;
  if (typeof data.peer === 'string') out.peer = data.peer;
  if (typeof data.time === 'number') out.time = Math.floor(data.time);
  if (isObj(data.body)) {
    const body = {};
    if (typeof data.body.event === 'string') body.event = data.body.event;
    if (typeof data.body.expire === 'number') body.expire = Math.floor(data.body.expire);
    if (typeof data.body.nonce === 'string') body.nonce = data.body.nonce;
    out.body = body;
  }
  return out;
}

core.post('/messaging/device_message', (req, res) => {
  const auth = coreAuth(req, res);
  if (!auth) return;
  const b = req.body || {};
  const targets = Array.isArray(b.to_target_ids) ? b.to_target_ids.map(str) : [];
  if (targets.length === 0) return res.status(400).json({ code: 400, message: 'to_target_ids is missing' });
  let data = null;
  if (b.data !== undefined && b.data !== null) {
    try {
      data = typeof b.data === 'string' ? JSON.parse(b.data) : b.data;
    } catch (e) {
      data = str(b.data);
    }
  }
  const fromId = auth.deviceId || auth.userId;
  const messageId = newId(12);
  const results = [];
  const errors = [];
  const successful = [];
  for (const target of targets) {
    const device = devices.get(target);
    if (!device) {
      results.push({ code: ERR_NO_DEVICE, message: 'device not found', to_target_id: target });
      errors.push(target);
      continue;
    }
    const push = { message_id: messageId, from_id: fromId, pair_id: target, title: str(b.title), message: str(b.message) };
    if (isObj(data)) {
      for (const [k, v] of Object.entries(data)) push[k] = typeof v === 'string' ? v : JSON.stringify(v);
    } else if (data !== null) {
      push.data = typeof data === 'string' ? data : JSON.stringify(data);
    }
    deliverDeviceMessage(device, { messageId, fromId, title: b.title, message: b.message, data, push });
    results.push({ code: 0, message: 'OK', to_target_id: target });
    successful.push(target);
  }
  res.json({ code: 0, message: 'OK', result: { errors, message_id: messageId, results, successful_targets: successful } });
});

core.get('/messaging/device_message', (req, res) => {
  const auth = coreAuth(req, res, q(req, 'access_token') || bearer(req));
  if (!auth) return;
  req.params.deviceId = q(req, 'device_id');
  const device = ownDevice(req, res, auth);
  if (!device) return;
  const limit = Math.min(Math.max(parseInt(q(req, 'limit'), 10) || 20, 1), 100);
  const event = q(req, 'data.event');
  const seqOf = (id) => {
    const m = device.messages.find((x) => x.message_id === id);
    return m ? m.seq : null;
  };
  const since = q(req, 'since') ? seqOf(q(req, 'since')) : null;
  const until = q(req, 'until') ? seqOf(q(req, 'until')) : null;
  const result = device.messages
    .filter((m) => (since === null || m.seq > since) && (until === null || m.seq < until))
    .filter((m) => !event || (isObj(m.data) && isObj(m.data.body) && m.data.body.event === event))
    .slice(-limit)
    .reverse()
    .map((m) => ({
      collapse_key: '',
      content_available: false,
      created_at: m.created_at,
      data: messageData(m.data),
      from_id: m.from_id,
      message: m.message,
      message_id: m.message_id,
      message_type: 'device_message',
      priority: 'high',
      title: m.title,
      to_target_ids: m.to_target_ids,
    }));
  res.json({ code: 0, message: 'OK', result });
});

app.use('/v1.2', core);

// ---------------------------------------------------------------------------------------------
// Push delivery

app.get('/push/:token', (req, res) => {
  const queue = pushQueues.get(req.params.token) || [];
  pushQueues.delete(req.params.token);
  res.json(queue);
});

// ---------------------------------------------------------------------------------------------
// TURN API

app.get('/restful/v2/janus/turn', (req, res) => {
  let query;
  try {
    query = JSON.parse(Buffer.from(q(req, 'api').replace(/ /g, '+'), 'base64').toString('utf8'));
  } catch (e) {
    query = null;
  }
  if (!isObj(query) || typeof query.access_token !== 'string' || typeof query.device_id !== 'string') {
    return res.status(400).json({ code: 400, message: 'api must be URL-safe Base64 of {"access_token","device_id"}' });
  }
  const known = (t) => !!accountOf(t) || deviceIdsByToken.has(t);
  if (!known(query.access_token) && !known(query.device_id)) {
    return res.status(401).json({ code: 401, message: 'invalid or expired access token' });
  }
  res.json(turnCredentials(query.device_id || 'user'));
});

// ---------------------------------------------------------------------------------------------
// Peer service

const peerOk = (res, body = {}) => res.json(body);
const peerFail = (res, error, reason) => res.json({ error, reason });

function identityOf(peer) {
  return peer.binding && peer.binding.verified ? peer.binding.value : peer.id;
}

function peersOf(identity) {
  return [...peers.values()].filter((p) => identityOf(p) === identity);
}

// Push tokens for an identity: its device's FCM token and the check-in tokens of its peers.
function pushTokensOf(identity) {
  const tokens = new Set();
  const device = devices.get(identity);
  if (device && device.info.reg_id) tokens.add(device.info.reg_id);
  for (const p of peersOf(identity)) if (p.push && p.push.token) tokens.add(p.push.token);
  return [...tokens];
}

function pushTo(identity, fromPeerId, body) {
  const data = { peer: fromPeerId, time: String(nowMs()), body: JSON.stringify(body) };
  for (const token of pushTokensOf(identity)) queuePush(token, data);
}

app.put('/restful/v2/peer', (req, res) => {
  const b = req.body || {};
  let key;
  try {
    key = crypto.createPublicKey({ key: Buffer.from(str(b.key), 'base64'), format: 'der', type: 'spki' });
    if (key.asymmetricKeyType !== 'rsa') throw new Error('not RSA');
  } catch (e) {
    return peerFail(res, 400, 'key must be a Base64 X.509 RSA public key');
  }
  const keyText = key.export({ type: 'spki', format: 'der' }).toString('base64');
  let id = str(b.uid);
  const existing = peers.get(id);
  if (!/^[A-Za-z0-9_-]{1,64}$/.test(id) || (existing && existing.keyText !== keyText)) id = newId(16);
  const peer = existing && existing.keyText === keyText ? existing : {
    id, key, keyText, appKey: q(req, 'appkey'), token: null, tokenExpires: 0, nonce: null, checkIn: null, push: null, binding: null, pendingBinding: null,
  };
  peer.token = null;
  peers.set(id, peer);
  peerOk(res, { uid: id });
});

app.get('/restful/v2/peer/:peerId/token', (req, res) => {
  const peer = peers.get(req.params.peerId);
  if (!peer) return peerFail(res, 410, 'peer not found');
  const signature = q(req, 'signature').replace(/ /g, '+');
  if (!signature) {
    peer.nonce = { value: crypto.randomBytes(32), expires: nowMs() + 60 * 1000 };
    return peerOk(res, { nonce: peer.nonce.value.toString('base64') });
  }
  const nonce = peer.nonce;
  peer.nonce = null;
  if (!nonce || nonce.expires < nowMs()) return peerFail(res, 403, 'no nonce pending');
  if (!crypto.verify('md5', nonce.value, peer.key, Buffer.from(signature, 'base64'))) {
    return peerFail(res, 403, 'signature does not verify');
  }
  peer.token = newId(24);
  peer.tokenExpires = nowMs() + PEER_TOKEN_TTL * 1000;
  peerOk(res, { token: peer.token });
});

// Wraps a handler with the peer checks: the path's peer must exist (410) and the auth query must
// name a peer with its current token (401). Only reading a binding may name another peer.
function withPeer(handler, anyTarget = false) {
  return (req, res) => {
    const target = peers.get(req.params.peerId);
    if (!target) return peerFail(res, 410, 'peer not found');
    const m = /^P([^:]+):(.*)$/.exec(q(req, 'auth'));
    const peer = m && peers.get(m[1]);
    if (!peer || !peer.token || peer.token !== m[2] || peer.tokenExpires < nowMs()) return peerFail(res, 401, 'token required');
    if (!anyTarget && peer !== target) return peerFail(res, 403, 'not allowed for another peer');
    req.peer = peer;
    req.target = target;
    handler(req, res);
  };
}

app.get('/restful/v2/peer/:peerId', withPeer((req, res) => {
  const p = req.peer;
  peerOk(res, { uid: p.id, identity: identityOf(p), ...(p.checkIn || {}), push: p.push || undefined });
}));

app.post('/restful/v2/peer/:peerId', withPeer((req, res) => {
  const b = req.body || {};
  req.peer.checkIn = { brand: str(b.brand), model: str(b.model), serial: str(b.serial), zone: str(b.zone), time: nowMs() };
  req.peer.push = isObj(b.push) ? { type: str(b.push.type), token: str(b.push.token) } : null;
  peerOk(res, { uid: req.peer.id });
}));

app.get('/restful/v2/peer/:peerId/binding', withPeer((req, res) => {
  const binding = req.target.binding;
  peerOk(res, binding ? { value: binding.value, verified: binding.verified } : {});
}, true));

app.put('/restful/v2/peer/:peerId/binding', withPeer((req, res) => {
  const b = req.body || {};
  const device = devices.get(str(b.value));
  if (!device) return peerFail(res, 404, 'device not found');
  const nonce = crypto.randomBytes(24).toString('base64');
  const expire = nowS() + BIND_TTL;
  req.peer.pendingBinding = { value: device.device_id, nonce, expire, lang: str(b.lang) };
  const time = nowMs();
  const body = { event: 'bind', expire, nonce };
  deliverDeviceMessage(device, {
    fromId: req.peer.id,
    title: 'bind',
    message: '',
    data: { peer: req.peer.id, time, body },
    push: { peer: req.peer.id, time: String(time), body: JSON.stringify(body) },
  });
  peerOk(res, {});
}));

app.post('/restful/v2/peer/:peerId/binding', withPeer((req, res) => {
  const pending = req.peer.pendingBinding;
  const nonce = str((req.body || {}).nonce);
  if (!pending || pending.expire < nowS() || !nonce || nonce !== pending.nonce) return peerFail(res, 403, 'nonce does not match');
  if (!devices.has(pending.value)) return peerFail(res, 404, 'device not found');
  req.peer.pendingBinding = null;
  req.peer.binding = { value: pending.value, verified: true, lang: pending.lang };
  peerOk(res, { value: pending.value, verified: true });
}));

// Calls

function iceServerList() {
  return [...TURN_URIS, STUN_URI];
}

function callReply(req, call, identity) {
  return {
    uid: call.uid,
    ice_servers: iceServerList(),
    room: { name: call.uid, urls: [`${baseUrl(req, 'ws')}/restful/v2/room/signaling`], token: roomToken(identity, call.uid), createtime: call.createtime },
    timeout: call.timeout,
  };
}

function callMetadata(call, metadata) {
  const meta = isObj(metadata) ? { ...metadata } : {};
  if (call.qmeeting) meta.extra_meeting_tunnel = [JANUS_URL];
  return meta;
}

// Rings one identity in a call: records it and pushes the call to it.
function ring(call, identity, inviter, metadata) {
  call.members.set(identity, { state: 'ringing', inviter: inviter.id, ringUntil: nowS() + call.timeout });
  pushTo(identity, inviter.id, {
    event: 'call',
    uid: call.uid,
    caller: identityOf(inviter),
    callee: identity,
    expire: nowS() + call.timeout,
    timeout: call.timeout,
    room: { name: call.uid, createtime: call.createtime },
    metadata: callMetadata(call, metadata),
  });
  const device = devices.get(identity);
  if (device && isBoxType(str(device.info.device_type)) && peersOf(identity).length === 0) {
    // No peer stands for this box, so the box's automatic answer is given here.
    setTimeout(() => answerForBox(call, device, inviter, metadata), 200);
  }
}

function answerForBox(call, device, inviter, metadata) {
  const member = call.members.get(device.device_id);
  if (!member || member.state !== 'ringing') return;
  member.state = 'answered';
  const meta = isObj(metadata) ? metadata : {};
  const answerMeta = {
    answer_type: 'video',
    callee_type: str(device.info.device_type),
    gateway: device.device_code,
    meeting_uid: str(meta.meeting_uid) || call.uid,
    extra_meeting_tunnel: [JANUS_URL],
  };
  pushTo(identityOf(inviter), device.device_id, stateBody('answer', 'answered', call, device.device_id, device.device_id, answerMeta));
}

// A P2P TRANSFER reject (CallProtocol's RejectType.P2P, RejectState.TRANSFER ordinals) names the
// device that takes the caller over: the caller is rung into the call whose room that device is
// in now, from that device, as its own invite would, with the device's KoiCode and name.
const REJECT_P2P = 0;
const REJECT_TRANSFER = 3;

function transferInto(deviceId, transfer, caller) {
  const roomName = [...rooms.keys()].findLast((name) => rooms.get(name).has(deviceId));
  const call = roomName && calls.get(roomName);
  const from = peersOf(deviceId)[0];
  if (!call || !from || call.members.has(caller)) return;
  ring(call, caller, from, { extra_host: deviceId, extra_partner_code: str(transfer.koicode), extra_partner_name: str(transfer.name) });
}

function stateBody(event, state, call, callee, partner, metadata) {
  return {
    event, state, uid: call.uid, caller: call.callerIdentity, callee, partner, answer_type: str(metadata.answer_type), metadata,
  };
}

// The identity a callee id stands for: a device id, or a peer id (the device it is bound to, if
// any); null when nothing is known by that id.
function resolveCallee(callee) {
  if (peers.has(callee)) return identityOf(peers.get(callee));
  return devices.has(callee) || peersOf(callee).length > 0 ? callee : null;
}

function createCall(req, res) {
  const b = req.body || {};
  if (!str(b.callee)) return peerFail(res, 400, 'callee is missing');
  const callee = resolveCallee(str(b.callee));
  if (!callee) return peerFail(res, 404, 'callee not found');
  const peer = req.peer;
  const call = {
    uid: newId(16),
    alias: str(b.alias),
    caller: peer.id,
    callerIdentity: identityOf(peer),
    qmeeting: q(req, 'qmeeting') === '1',
    createtime: nowS(),
    timeout: CALL_TIMEOUT,
    zone: str(b.zone),
    members: new Map(),
    reports: [],
  };
  call.members.set(call.callerIdentity, { state: 'answered', inviter: null });
  calls.set(call.uid, call);
  ring(call, callee, peer, b.metadata);
  peerOk(res, callReply(req, call, call.callerIdentity));
}

function updateCall(req, res, call) {
  const b = req.body || {};
  const peer = req.peer;
  const identity = identityOf(peer);
  const member = call.members.get(identity);
  if (!member) return peerFail(res, 403, 'not a member of this call');
  const meta = isObj(b.metadata) ? b.metadata : {};
  if (b.state === 'answered') {
    if (member.state === 'ringing' && member.ringUntil < nowS()) member.state = 'missed';
    if (member.state !== 'ringing' && member.state !== 'answered') return peerFail(res, 409, `call already ${member.state}`);
    member.state = 'answered';
    const answerMeta = callMetadata(call, meta);
    const inviter = peers.get(member.inviter);
    if (inviter) pushTo(identityOf(inviter), peer.id, stateBody('answer', 'answered', call, identity, identity, answerMeta));
    return peerOk(res, callReply(req, call, identity));
  }
  if (b.state === 'rejected') {
    if (member.state !== 'ringing') return peerFail(res, 409, `call already ${member.state}`);
    member.state = 'rejected';
    const inviter = peers.get(member.inviter);
    if (inviter) pushTo(identityOf(inviter), peer.id, stateBody('reject', 'rejected', call, identity, identity, meta));
    const transfer = isObj(meta.transfer) ? meta.transfer : {};
    if (inviter && meta.requestType === REJECT_P2P && meta.state === REJECT_TRANSFER && str(transfer.device_id)) {
      transferInto(str(transfer.device_id), transfer, identityOf(inviter));
    }
    return peerOk(res, {});
  }
  if (b.state === 'canceled') {
    for (const [other, m] of call.members) {
      if (other === identity || m.state !== 'ringing') continue;
      m.state = 'canceled';
      pushTo(other, peer.id, stateBody('cancel', 'canceled', call, other, identity, meta));
    }
    return peerOk(res, {});
  }
  if (b.state !== undefined) return peerFail(res, 400, 'state must be answered, rejected or canceled');
  if (b.callee !== undefined) {
    const callee = resolveCallee(str(b.callee));
    if (!callee) return peerFail(res, 404, 'callee not found');
    if (member.state !== 'answered') return peerFail(res, 403, 'only a joined member can invite');
    ring(call, callee, peer, b.metadata);
    return peerOk(res, callReply(req, call, identity));
  }
  call.reports.push({ identity, time: nowMs(), report: b });
  if (call.reports.length > 100) call.reports.shift();
  peerOk(res, {});
}

for (const method of ['post', 'put', 'patch']) {
  app[method]('/restful/v2/peer/:peerId/call', withPeer((req, res) => {
    const b = req.body || {};
    if (b.state === 'canceled') {
      const call = [...calls.values()].find((c) => c.caller === req.peer.id && c.alias && c.alias === str(b.alias));
      if (!call) return peerFail(res, 404, 'call not found');
      return updateCall(req, res, call);
    }
    createCall(req, res);
  }));
  app[method]('/restful/v2/peer/:peerId/call/:callId', withPeer((req, res) => {
    const call = calls.get(req.params.callId);
    if (!call) return peerFail(res, 404, 'call not found');
    updateCall(req, res, call);
  }));
}

// ---------------------------------------------------------------------------------------------
// P2P media room

app.get('/restful/v2/room/connectinfo', (req, res) => {
  const token = bearer(req);
  const claims = verifyJwt(token);
  if (!claims || !isObj(claims.grant) || !isObj(claims.grant.room)) return res.status(401).json({ code: 401, message: 'invalid room token' });
  const turn = turnCredentials(str(claims.grant.identity));
  res.json({
    room: { name: str(claims.grant.room.name), token, urls: [`${baseUrl(req, 'ws')}/restful/v2/room/signaling`] },
    ice_servers: { user: turn.username, password: turn.password, urls: iceServerList() },
  });
});

const wss = new WebSocketServer({ noServer: true });

function sendJson(socket, message) {
  if (socket.readyState === socket.OPEN) socket.send(JSON.stringify(message));
}

wss.on('connection', (socket, identity, roomName) => {
  let room = rooms.get(roomName);
  if (!room) {
    room = new Map();
    rooms.set(roomName, room);
  }
  const previous = room.get(identity);
  room.set(identity, socket);
  if (previous) {
    previous.close(4000, 'replaced by a new connection');
  } else {
    for (const [other, s] of room) if (other !== identity) sendJson(s, { from: '', type: 'participant-connected', body: { identity } });
  }
  socket.on('message', (data, isBinary) => {
    if (isBinary) return;
    let msg;
    try {
      msg = JSON.parse(data.toString('utf8'));
    } catch (e) {
      return;
    }
    if (!isObj(msg) || typeof msg.type !== 'string' || msg.type === 'heartbeat' || !isObj(msg.body)) return;
    const out = { from: identity, type: msg.type, body: msg.body };
    const to = str(msg.to);
    if (to) {
      out.to = to;
      const s = room.get(to);
      if (s) sendJson(s, out);
    } else {
      for (const [other, s] of room) if (other !== identity) sendJson(s, out);
    }
  });
  socket.on('close', () => {
    if (room.get(identity) !== socket) return;
    room.delete(identity);
    for (const s of room.values()) sendJson(s, { from: '', type: 'participant-disconnected', body: { identity } });
    if (room.size === 0) rooms.delete(roomName);
  });
});

function handleUpgrade(req, socket, head) {
  const url = new URL(req.url, 'http://localhost');
  if (url.pathname !== '/restful/v2/room/signaling') {
    socket.end('HTTP/1.1 404 Not Found\r\n\r\n');
    return;
  }
  const claims = verifyJwt(bearer(req) || url.searchParams.get('token'));
  if (!claims || !isObj(claims.grant) || !isObj(claims.grant.room) || !str(claims.grant.identity) || !str(claims.grant.room.name)) {
    socket.end('HTTP/1.1 401 Unauthorized\r\n\r\n');
    return;
  }
  wss.handleUpgrade(req, socket, head, (ws) => wss.emit('connection', ws, str(claims.grant.identity), str(claims.grant.room.name)));
}

// ---------------------------------------------------------------------------------------------
// Feedback API

// The stand-in's product catalogue (what the Akeneo product API would hold).
const PRODUCTS = [
  ['NAS', 'KoiBox-100W', 'KoiBox', 'Video Conferencing', 'Desktop', '0', '0'],
  ['NAS', 'TS-230', 'TS-230', 'Home NAS', 'Desktop', '2', '2'],
  ['NAS', 'TS-464', 'TS-464', 'SMB NAS', 'Desktop', '4', '4'],
].map(([family, model, display, category, modelType, bay, bayCount]) => ({
  FAMILY: family,
  TYPE: 'Product',
  PRODUCTTYPE: 'Hardware',
  PARENTPRODUCT: '',
  PRODUCTMODELNAME: model,
  DISPLAYNAME: display,
  PRODUCTFAMILY: family,
  PRODUCTCATEGORY: category,
  MODELTYPE: modelType,
  BAY: bay,
  BAYCOUNT: bayCount,
  ACTIVE: 'true',
  CURRENCYISOCODE: 'USD',
  PRICE: '0',
}));

// Codes DisplayNames knows that are not ISO 3166-1 countries.
const NOT_COUNTRIES = new Set(['AC', 'CP', 'CQ', 'DG', 'EA', 'EU', 'EZ', 'IC', 'QO', 'TA', 'UN', 'XA', 'XB', 'XK', 'ZZ']);

function locale(lang) {
  try {
    return Intl.getCanonicalLocales(str(lang).replace('_', '-') || 'en')[0];
  } catch (e) {
    return 'en';
  }
}

function countryList(lang) {
  const names = new Intl.DisplayNames([locale(lang), 'en'], { type: 'region', fallback: 'none' });
  const list = [];
  for (let a = 65; a <= 90; a++) {
    for (let b = 65; b <= 90; b++) {
      const code = String.fromCharCode(a, b);
      if (NOT_COUNTRIES.has(code) || Intl.getCanonicalLocales(`und-${code}`)[0] !== `und-${code}`) continue;
      const name = names.of(code);
      if (name) list.push({ VALUE: name, API_KEY: code });
    }
  }
  return list.sort((x, y) => x.VALUE.localeCompare(y.VALUE, locale(lang)));
}

function timeZoneList() {
  const offsetOf = (zone) => {
    const part = new Intl.DateTimeFormat('en-US', { timeZone: zone, timeZoneName: 'longOffset' })
      .formatToParts(new Date()).find((p) => p.type === 'timeZoneName');
    return part && part.value !== 'GMT' ? part.value.replace('GMT', '') : '+00:00';
  };
  const minutes = (o) => (o[0] === '-' ? -1 : 1) * (Number(o.slice(1, 3)) * 60 + Number(o.slice(4, 6)));
  return Intl.supportedValuesOf('timeZone')
    .map((zone) => ({ zone, offset: offsetOf(zone) }))
    .sort((x, y) => minutes(x.offset) - minutes(y.offset) || x.zone.localeCompare(y.zone))
    .map(({ zone, offset }) => ({ VALUE: `(GMT${offset}) ${zone}`, API_KEY: zone }));
}

app.get('/_key/akeneo.php', (req, res) => {
  const key = newId(20);
  aidKeys.set(key, nowMs() + 3600 * 1000);
  res.type('text/plain').send(key);
});

app.get('/_api/akeneo/sfproduct_pf.php', (req, res) => {
  const expires = aidKeys.get(q(req, 'token'));
  if (!expires || expires < nowMs()) return res.status(401).json({ result: 'fail', message: 'invalid or expired token' });
  const family = q(req, 'family');
  const con = PRODUCTS.filter((p) => !family || p.FAMILY === family);
  res.json({ col_num: String(con.length), con });
});

app.get('/salesforce/v1/picklist', (req, res) => {
  const picklist = q(req, 'picklist');
  if (picklist === 'Country') return res.json(countryList(q(req, 'lang')));
  if (picklist === 'Case Timezone') return res.json(timeZoneList());
  res.status(404).json({ result: 'fail', message: `unknown picklist ${picklist}` });
});

const CASE_FIELDS = ['caseSubject', 'issueCategory', 'subIssueCategory', 'issueType', 'firmwareVersion', 'caseOrigin', 'lastName', 'QID',
  'email', 'country', 'productSerialNumber', 'description', 'productModel', 'timeZone', 'appVersion', 'deviceInfo', 'deviceOS'];

app.post('/salesforce/v1/cases', (req, res) => {
  const b = isObj(req.body) ? req.body : {};
  const fail = (message) => res.json({ result: 'fail', replyRecordId: '', qidFlag: '', message, contactId: '', caseNo: '', caseId: '' });
  if (!/^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(str(b.email))) return fail('email is missing or invalid');
  if (!str(b.description)) return fail('description is missing');
  const c = { caseId: newId(9), caseNo: String(++caseSeq).padStart(8, '0'), replyRecordId: newId(9), createdAt: iso(), attachments: [], files: [] };
  for (const k of CASE_FIELDS) c[k] = str(b[k]);
  c.onSiteServiceFlag = b.onSiteServiceFlag === true;
  const account = accounts.get(c.QID);
  const byEmail = accounts.get(accountsByEmail.get(c.email.toLowerCase()));
  c.contactId = (account || byEmail || {}).contactId || newId(9);
  cases.set(c.caseId, c);
  res.json({
    result: 'success', replyRecordId: c.replyRecordId, qidFlag: account ? 'true' : 'false', message: '', contactId: c.contactId, caseNo: c.caseNo, caseId: c.caseId,
  });
});

app.post('/salesforce/v1/cases/attachment', (req, res) => {
  const b = isObj(req.body) ? req.body : {};
  const c = [...cases.values()].find((x) => x.replyRecordId === str(b.replyRecordId));
  if (!c) return res.json({ result: 'fail', message: 'unknown replyRecordId', attachmentList: [] });
  const list = (Array.isArray(b.attachmentList) ? b.attachmentList : []).filter(isObj).map((a) => ({
    attachmentName: str(a.attachmentName),
    attachmentLink: str(a.attachmentLink),
    attachmentId: str(a.attachmentId) || newId(9),
  }));
  c.attachments.push(...list);
  res.json({ result: 'success', message: '', attachmentList: list });
});

app.post('/api/v1/casefile/upload', (req, res) => {
  const parts = parseMultipart(req) || [];
  const field = (name) => {
    const part = parts.find((p) => p.name === name && p.filename === null);
    return part ? part.data.toString('utf8') : '';
  };
  const file = parts.find((p) => p.filename !== null);
  const c = cases.get(field('caseId'));
  if (!c || c.replyRecordId !== field('replyRecordId')) return res.json({ result: 'fail', message: 'unknown caseId or replyRecordId', url: '' });
  if (!file) return res.json({ result: 'fail', message: 'file part is missing', url: '' });
  const fileId = newId(12);
  caseFiles.set(fileId, { name: file.filename, type: file.type, data: file.data });
  c.files.push(fileId);
  res.json({ result: 'success', message: '', url: `${baseUrl(req)}/api/v1/casefile/${fileId}` });
});

app.get('/api/v1/casefile/:fileId', (req, res) => {
  const file = caseFiles.get(req.params.fileId);
  if (!file) return res.status(404).end();
  res.attachment(file.name).type(file.type).send(file.data);
});

// ---------------------------------------------------------------------------------------------
// Errors and start

app.use((req, res) => {
  if (req.path.startsWith('/restful/v2/peer')) return peerFail(res, 404, 'no such endpoint');
  res.status(404).json({ code: 404, message: 'no such endpoint' });
});

app.use((err, req, res, next) => { // eslint-disable-line no-unused-vars
  const status = err.status || err.statusCode || 500;
  if (req.path.startsWith('/restful/v2/peer')) return peerFail(res, status, err.message);
  res.status(status).json({ code: status, message: err.message });
});

const server = http.createServer(app);
server.on('upgrade', handleUpgrade);
server.listen(PORT, HOST, () => {
  console.log(`stand-in servers listening on http://${HOST}:${PORT}`);
});
