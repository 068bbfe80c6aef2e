#!/usr/bin/env python3
"""Stand-in for the maker's app-list server, which can't be had here.

Listens on 127.0.0.1, on the port given as the first argument (8089 when none), and answers
each JSON POST, whatever its path, from apps.json beside this file:
- a body with "Category" gets the apps whose cat_name equals it, status "success",
  or status "fail" with no apps when none does;
- a body with "Status" (a click report) is printed as one line and answered "success";
- a body that is not JSON gets 400.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

APPS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "apps.json")


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            self.send_error(400, "body is not JSON")
            return
        if "Category" in body:
            with open(APPS, encoding="utf-8") as f:
                result = [a for a in json.load(f) if a["cat_name"] == body["Category"]]
            reply = {"status": "success" if result else "fail", "result": result}
        else:
            print("click:", body.get("PackageName"), body.get("AppPackageName"), body.get("Status"), flush=True)
            reply = {"status": "success"}
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
