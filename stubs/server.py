"""Local stand-in for the analytics server, for tests and manual runs; not the real service.

Serves only the five POST paths the SDK's BackendClient calls, each answer worked out from the
settings file (apps -> config, publicKey, pushCategories) or from the request:
  /v2/analytics/config?appId=A          -> A's SDK config
  /v2/analytics/identification?appId=A -> {"devtodevId": N}, one id per (app, device, user); 422 without "deviceId"
  /v2/verify/payment?appId=A            -> {"status": 0 valid | 1 not valid, "verificationResult": ...}
  /v2/messaging/config?appId=A          -> A's push categories
  /v2/analytics/report?appId=A&requestId=R -> appends {"appId", "requestId", "report"} as one line to the log
An unknown app gets 404, a body it can't read 400. Python 3 standard library only.

    python3 stubs/server.py --port 8099 --settings stubs/settings.json --log stubs/reports.log
(--port 0 takes a free port; the port in use is the first line printed.)
"""
import argparse
import base64
import hashlib
import hmac
import json
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

# DER DigestInfo prefix for SHA-1 (PKCS#1 v1.5, RFC 8017 section 9.2)
SHA1_PREFIX = bytes.fromhex("3021300906052b0e03021a05000414")


class BadRequest(Exception):
    pass


def der_read(data, expected_tag):
    """Reads one DER element of the expected tag; returns (content, rest)."""
    if len(data) < 2 or data[0] != expected_tag:
        raise BadRequest("bad public key")
    length, pos = data[1], 2
    if length & 0x80:
        count = length & 0x7F
        length, pos = int.from_bytes(data[2:2 + count], "big"), 2 + count
    return data[pos:pos + length], data[pos + length:]


def rsa_public_key(b64):
    """(n, e) from a base64 X.509 SubjectPublicKeyInfo, as Google Play gives a license key."""
    spki, _ = der_read(base64.b64decode(b64), 0x30)
    _, rest = der_read(spki, 0x30)  # algorithm identifier
    bits, _ = der_read(rest, 0x03)
    rsa, _ = der_read(bits[1:], 0x30)  # bits[0] counts unused bits
    n, rest = der_read(rsa, 0x02)
    e, _ = der_read(rest, 0x02)
    return int.from_bytes(n, "big"), int.from_bytes(e, "big")


def signature_valid(public_key_b64, data, signature):
    """RSA PKCS#1 v1.5 with SHA-1 verification of signature over data."""
    n, e = rsa_public_key(public_key_b64)
    k = (n.bit_length() + 7) // 8
    if len(signature) != k:
        return False
    encoded = pow(int.from_bytes(signature, "big"), e, n).to_bytes(k, "big")
    digest_info = SHA1_PREFIX + hashlib.sha1(data).digest()
    expected = b"\x00\x01" + b"\xff" * (k - 3 - len(digest_info)) + b"\x00" + digest_info
    return hmac.compare_digest(encoded, expected)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlsplit(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        route = ROUTES.get(url.path)
        if route is None:
            return self.reply(404, {"error": "unknown path"})
        app = self.server.settings["apps"].get(query.get("appId"))
        if app is None:
            return self.reply(404, {"error": "unknown appId"})
        try:
            length = int(self.headers.get("Content-Length") or 0)
            body = json.loads(self.rfile.read(length) or b"{}")
            if not isinstance(body, dict):
                raise BadRequest("body is not a JSON object")
            code, answer = route(self, query, app, body)
        except (BadRequest, ValueError, TypeError) as e:
            code, answer = 400, {"error": str(e)}
        self.reply(code, answer)

    def reply(self, code, answer):
        data = json.dumps(answer).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def config(self, query, app, body):
        return 200, app["config"]

    def identification(self, query, app, body):
        device_id = body.get("deviceId")
        if not device_id:
            return 422, {"error": "no deviceId"}
        key = (query["appId"], device_id, body.get("userId", ""))
        with self.server.lock:
            ids = self.server.ids
            ids.setdefault(key, len(ids) + 1)
            return 200, {"devtodevId": ids[key]}

    def verify(self, query, app, body):
        receipt, signature = body.get("receipt"), body.get("signature")
        if not isinstance(receipt, str) or not isinstance(signature, str):
            raise BadRequest("receipt and signature are required")
        try:
            signature = base64.b64decode(signature, validate=True)
        except ValueError:
            raise BadRequest("signature is not base64")
        if signature_valid(app["publicKey"], receipt.encode("utf-8"), signature):
            return 200, {"status": 0, "verificationResult": "valid"}
        return 200, {"status": 1, "verificationResult": "signature does not match"}

    def messaging(self, query, app, body):
        categories = app.get("pushCategories", [])
        # The version changes whenever the categories do
        version = zlib.crc32(json.dumps(categories, sort_keys=True).encode("utf-8"))
        return 200, {"pushCategories": {"version": version, "categories": categories}}

    def report(self, query, app, body):
        line = json.dumps({"appId": query["appId"], "requestId": query.get("requestId"), "report": body})
        with self.server.lock, open(self.server.log_path, "a", encoding="utf-8") as log:
            log.write(line + "\n")
        return 202, {}


ROUTES = {
    "/v2/analytics/config": Handler.config,
    "/v2/analytics/identification": Handler.identification,
    "/v2/verify/payment": Handler.verify,
    "/v2/messaging/config": Handler.messaging,
    "/v2/analytics/report": Handler.report,
}


def main():
    parser = argparse.ArgumentParser(description="Local stand-in for the analytics server")
    parser.add_argument("--port", type=int, default=8099)
    parser.add_argument("--settings", default="stubs/settings.json")
    parser.add_argument("--log", default="stubs/reports.log")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    with open(args.settings, encoding="utf-8") as f:
        server.settings = json.load(f)
    server.log_path, server.lock, server.ids = args.log, threading.Lock(), {}
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
