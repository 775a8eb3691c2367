/*
 * Shared script of the app's screens, served from assets as http://localhost/js/app.js.
 * Plain ES5 so it runs on old WebViews. Every page sets <html lang="{lan}"> ("zh" or "en");
 * static labels are written in English with the Chinese text in a data-zh attribute
 * (data-zh-ph for an input's placeholder); each page's script calls applyLang() first, at the
 * end of the body, which swaps them in for Chinese before the script fills the page.
 * Android's WebView shows no alert/confirm/prompt without a WebChromeClient, so the dialogs
 * are drawn in the page (UI.alert, UI.confirm, UI.prompt, UI.choose).
 */
var LAN = (document.documentElement.getAttribute('lang') || 'en').toLowerCase().indexOf('zh') === 0 ? 'zh' : 'en';

/** Chinese or English text by the page language. */
function T(zh, en) {
  return LAN === 'zh' ? zh : en;
}

function $(id) {
  return document.getElementById(id);
}

/** True when the Java bridge object is there (it is not when the page is opened in a browser). */
function hasJsi() {
  return typeof window.jsi !== 'undefined' && window.jsi !== null;
}

/** Null, undefined or "" (what Java sends for "no message"). */
function blank(v) {
  return v === null || v === undefined || v === '';
}

/** JSON.parse that gives dflt for null, "" or bad text. */
function parseJson(text, dflt) {
  if (blank(text)) {
    return dflt;
  }
  try {
    return JSON.parse(text);
  } catch (e) {
    jlog('bad JSON: ' + text);
    return dflt;
  }
}

/** A placeholder Java left unfilled reads as "{" "{name}}"; treat it as empty. */
function filled(v) {
  return /^\{\{[a-z_]+\}\}$/.test(v) ? '' : v;
}

function jlog(s) {
  try {
    if (hasJsi()) {
      jsi.log(String(s));
    }
  } catch (e) {
    // nothing more to do
  }
}

window.onerror = function (msg, src, line) {
  jlog('page error: ' + msg + ' line ' + line);
};

/** Puts the Chinese labels in when the page language is Chinese. */
function applyLang(root) {
  if (LAN !== 'zh') {
    return;
  }
  var i, el, els = (root || document).querySelectorAll('[data-zh]');
  for (i = 0; i < els.length; i++) {
    el = els[i];
    if (el.tagName === 'OPTION' || el.tagName === 'TITLE' || el.children.length === 0) {
      el.textContent = el.getAttribute('data-zh');
    }
  }
  els = (root || document).querySelectorAll('[data-zh-ph]');
  for (i = 0; i < els.length; i++) {
    els[i].setAttribute('placeholder', els[i].getAttribute('data-zh-ph'));
  }
}

/** Shows one line in the page's #status element; kind is "ok", "err" or "info". */
function setStatus(text, kind) {
  var el = $('status');
  if (!el) {
    return;
  }
  if (blank(text)) {
    el.hidden = true;
    el.textContent = '';
    return;
  }
  el.textContent = text;
  el.className = 'status ' + (kind || 'info');
  el.hidden = false;
}

var UI = (function () {
  function make(tag, cls, text) {
    var el = document.createElement(tag);
    if (cls) {
      el.className = cls;
    }
    if (text !== undefined && text !== null) {
      el.textContent = text;
    }
    return el;
  }

  /*
   * opts: message, input (initial text, or undefined for no input), list (labels shown as
   * buttons, the picked one is the answer), buttons [{label, value, primary}], done(value, text).
   */
  function dialog(opts) {
    var overlay = make('div', 'overlay');
    var box = make('div', 'dialog');
    var input = null;
    var i;
    var closed = false;

    function close(value) {
      if (closed) {
        return;
      }
      closed = true;
      if (overlay.parentNode) {
        overlay.parentNode.removeChild(overlay);
      }
      if (opts.done) {
        opts.done(value, input ? input.value : null);
      }
    }

    if (!blank(opts.message)) {
      box.appendChild(make('div', 'dlg-msg', String(opts.message)));
    }
    if (opts.input !== undefined) {
      input = make('input');
      input.type = 'text';
      input.value = opts.input || '';
      input.onkeydown = function (e) {
        if (e.keyCode === 13) {
          close(true);
        }
      };
      box.appendChild(input);
    }
    if (opts.list) {
      var list = make('div', 'dlg-list');
      for (i = 0; i < opts.list.length; i++) {
        (function (item) {
          var b = make('button', null, item);
          b.onclick = function () {
            close(item);
          };
          list.appendChild(b);
        })(opts.list[i]);
      }
      box.appendChild(list);
    }
    var btns = make('div', 'dlg-btns');
    for (i = 0; i < opts.buttons.length; i++) {
      (function (def) {
        var b = make('button', def.primary ? 'primary' : null, def.label);
        b.onclick = function () {
          close(def.value);
        };
        btns.appendChild(b);
      })(opts.buttons[i]);
    }
    box.appendChild(btns);
    overlay.appendChild(box);
    document.body.appendChild(overlay);
    if (input) {
      input.focus();
      input.select();
    }
  }

  var OK = function () { return T('确定', 'OK'); };
  var CANCEL = function () { return T('取消', 'Cancel'); };

  return {
    /** Shows a message; then() runs after OK. */
    alert: function (message, then) {
      dialog({
        message: message,
        buttons: [{ label: OK(), value: true, primary: true }],
        done: function () {
          if (then) {
            then();
          }
        }
      });
    },
    /** Asks yes or no; then(true) after OK, then(false) after Cancel. */
    confirm: function (message, then) {
      dialog({
        message: message,
        buttons: [{ label: CANCEL(), value: false }, { label: OK(), value: true, primary: true }],
        done: function (v) {
          then(v === true);
        }
      });
    },
    /** Asks for a line of text; then(text) after OK, nothing after Cancel. */
    prompt: function (message, value, then) {
      dialog({
        message: message,
        input: value || '',
        buttons: [{ label: CANCEL(), value: false }, { label: OK(), value: true, primary: true }],
        done: function (v, text) {
          if (v === true) {
            then(text);
          }
        }
      });
    },
    /** Offers a list of items; then(item) for the picked one, nothing after Cancel. */
    choose: function (message, items, then) {
      dialog({
        message: message,
        list: items,
        buttons: [{ label: CANCEL(), value: false }],
        done: function (v) {
          if (v !== false) {
            then(v);
          }
        }
      });
    }
  };
})();

/*
 * A checkable list of files and folders drawn into a <tbody>. Items are {name, size, time,
 * isdir}; the ".." item gets no checkbox. opts: onDir(name) when a folder name is tapped,
 * onFile(name) when a file name is tapped (default: toggles its checkbox), all (the
 * select-all checkbox, optional), empty (text shown for an empty folder).
 */
function FileList(tbody, opts) {
  this.tbody = tbody;
  this.opts = opts || {};
  var self = this;
  if (this.opts.all) {
    this.opts.all.onclick = function () {
      self.checkAll(self.opts.all.checked);
    };
  }
}

FileList.prototype.render = function (data) {
  var tbody = this.tbody;
  var opts = this.opts;
  var self = this;
  while (tbody.firstChild) {
    tbody.removeChild(tbody.firstChild);
  }
  if (opts.all) {
    opts.all.checked = false;
  }
  data = data || [];
  var count = 0;
  for (var i = 0; i < data.length; i++) {
    var item = data[i];
    if (!item || blank(item.name) || item.name === '.') {
      continue;
    }
    count++;
    var isdir = item.isdir === true || item.isdir === 'true';
    var up = item.name === '..';
    var tr = document.createElement('tr');
    tr.className = up ? 'dir up' : (isdir ? 'dir' : 'file');
    var ck = document.createElement('td');
    ck.className = 'ck';
    if (!up) {
      var box = document.createElement('input');
      box.type = 'checkbox';
      box.setAttribute('data-name', item.name);
      box.setAttribute('data-dir', isdir ? '1' : '0');
      box.onclick = (function (row) {
        return function () {
          row.className = row.className.replace(/ sel/g, '') + (this.checked ? ' sel' : '');
        };
      })(tr);
      ck.appendChild(box);
    }
    tr.appendChild(ck);
    var nm = document.createElement('td');
    nm.className = 'nm';
    var fname = document.createElement('div');
    fname.className = 'fname';
    fname.textContent = item.name;
    nm.appendChild(fname);
    var metaText = [item.size || '', item.time || ''].join('  ').replace(/^\s+|\s+$/g, '');
    if (metaText) {
      var meta = document.createElement('div');
      meta.className = 'meta';
      meta.textContent = metaText;
      nm.appendChild(meta);
    }
    nm.onclick = (function (name, dir, row) {
      return function () {
        if (dir) {
          if (opts.onDir) {
            opts.onDir(name);
          }
        } else if (opts.onFile) {
          opts.onFile(name);
        } else {
          self.toggle(row);
        }
      };
    })(item.name, isdir || up, tr);
    tr.appendChild(nm);
    tbody.appendChild(tr);
  }
  if (count === 0) {
    var etr = document.createElement('tr');
    var etd = document.createElement('td');
    etd.colSpan = 2;
    etd.className = 'empty';
    etd.textContent = opts.empty || T('空文件夹', 'Empty folder');
    etr.appendChild(etd);
    tbody.appendChild(etr);
  }
};

FileList.prototype.toggle = function (row) {
  var box = row.querySelector('input[type=checkbox]');
  if (box) {
    box.checked = !box.checked;
    row.className = row.className.replace(/ sel/g, '') + (box.checked ? ' sel' : '');
  }
};

FileList.prototype.checkAll = function (on) {
  var boxes = this.tbody.querySelectorAll('input[type=checkbox]');
  for (var i = 0; i < boxes.length; i++) {
    boxes[i].checked = on;
    var row = boxes[i].parentNode.parentNode;
    row.className = row.className.replace(/ sel/g, '') + (on ? ' sel' : '');
  }
};

/** The checked names: {files: [...], dirs: [...], all: [...]}. */
FileList.prototype.picked = function () {
  var r = { files: [], dirs: [], all: [] };
  var boxes = this.tbody.querySelectorAll('input[type=checkbox]');
  for (var i = 0; i < boxes.length; i++) {
    if (boxes[i].checked) {
      var name = boxes[i].getAttribute('data-name');
      if (boxes[i].getAttribute('data-dir') === '1') {
        r.dirs.push(name);
      } else {
        r.files.push(name);
      }
      r.all.push(name);
    }
  }
  return r;
};

/** The sort choices both file screens offer; values are what jsi.setSort takes. */
function fillSortSelect(select) {
  var labels = [
    ['1', '名称', 'Name'],
    ['2', '名称 (倒序)', 'Name (reversed)'],
    ['3', '日期', 'Date'],
    ['4', '日期 (倒序)', 'Date (reversed)'],
    ['5', '大小', 'Size'],
    ['6', '大小 (倒序)', 'Size (reversed)']
  ];
  for (var i = 0; i < labels.length; i++) {
    var o = document.createElement('option');
    o.value = labels[i][0];
    o.textContent = T('排序: ', 'Sort: ') + T(labels[i][1], labels[i][2]);
    select.appendChild(o);
  }
}
