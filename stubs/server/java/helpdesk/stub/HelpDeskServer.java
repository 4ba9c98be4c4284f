/*
 * HelpDeskServer stands in for the help-desk web service (HelpDesk.WebServices/*.php) that the
 * Android client talks to. It is NOT the real service: a small JDK-only HTTP server written from
 * the app's callers, keeping all state in memory, seeded from a plain data file (format below).
 *
 * Run:   java stubs/server/java/helpdesk/stub/HelpDeskServer.java --port 8085 [--data DIR]
 * Tests: HelpDeskServer s = HelpDeskServer.start(0, dir); ... s.port() ... s.smsCode(phone) ... s.stop();
 *
 * Every service is POST (form-encoded) to /HelpDesk.WebServices/<Name>.php and answers a JSON array
 * of objects with a "result" key; ReceiveTranslateFile.php (multipart upload) answers plain text and
 * AndroidDoPay.php?par=TOKEN (GET) answers an HTML billing page that never credits anything.
 *
 * DIR (default stubs/server/data) holds helpdesk.txt, law.pdf (DownloadLaw) and update.apk
 * (DownloadApp). Files named by orders are read from DIR when present, else generated text.
 *
 * helpdesk.txt: one record per line, fields separated by '|', blank lines and '#' lines ignored.
 * Dates are Shamsi strings (yyyy/MM/dd). Lists of ids are comma-separated, '*' means any.
 *   version|MIN                      minimum app version accepted by CheckVersion
 *   office|NAME                      print office shown in the print lists
 *   deposit|PERCENT                  share of a translation estimate paid up front (workId 3)
 *   label|GROUP|ID|NAME[|PRICE]      names of the app's spinner ids. GROUP: lang (TranslateIn/Out),
 *       textType (TranslateLang), subject, quality, typeIn, typeLang, typeType, paperSize,
 *       paperJahat, paperVajh, paperHalat, paperType, service (serviceJanebi). For the five paper
 *       groups PRICE is added per page and copy; for service PRICE is per copy:
 *       print cost = copies * (pages * sum(paper prices) + service price)
 *   customer|PHONE|PASSWORD|NAME|CREDIT[|IDENTIFY]
 *   payment|PHONE|AMOUNT|DATE|TEXT   a completed top-up: credit += AMOUNT, a ListCash and a ListCredit row
 *   translator|PHONE|NAME|PRICE|DEGREE|VOTES|DEGREE_ADMIN|DONE|INWORK|CANCELLED|LANGS|TEXT_TYPES|SUBJECTS
 *   typist|PHONE|NAME|PRICE|DEGREE|VOTES|DEGREE_ADMIN|DONE|INWORK|CANCELLED|TYPE_INS|TYPE_LANGS|TYPE_TYPES
 *       DEGREE is the customers' average over VOTES ratings; a rating at receipt moves it
 *   ticket|PHONE|DATE|SUBJECT|TEXT   a ticket from the office to the customer (MessageReceiverList)
 *   translate|ID|PHONE|TRANSLATOR or -|IN|OUT|TEXT_TYPE|SUBJECT|QUALITY|INSERT_DATE|WORK_DATE|STATE|PAGES|FEE|PAGES_FINAL|FEE_FINAL|SEND_FILE|RECEIVE_FILE
 *       STATE: estimate (waiting the office's estimate), deposit (waiting the deposit, workId 3),
 *       working, rest (translated, waiting the rest, workId 7), delivered (approve 81 / object 82),
 *       objection, archive. PAGES_FINAL/FEE_FINAL default to PAGES/FEE.
 *   type|ID|PHONE|TYPIST|TYPE_IN|LANG|TYPE|PAGES|PAGES_FINAL|PAID|DATE|STATE|FILE|DONE_FILE
 *       STATE: sabt, ersal, daryaft, archive, laghv. PAID defaults to pages (final pages from daryaft on) x price.
 *   print|ID|PHONE|PAGES|COPIES|SIZE|JAHAT|VAJH|HALAT|TYPE|SERVICE|AMOUNT|credit or cash|DATE|RECEIVE_DATE|STATE|FILE
 *       STATE: sabt, ersal, archive, laghv. AMOUNT defaults to the computed print cost.
 */
package helpdesk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpDeskServer {
    static final Charset UTF8 = StandardCharsets.UTF_8, ISO = StandardCharsets.ISO_8859_1;
    static final String PREFIX = "/HelpDesk.WebServices/";
    static final String[] PAPER = {"paperSize", "paperJahat", "paperVajh", "paperHalat", "paperType", "serviceJanebi"};
    static final Set<String> UPLOAD_TYPES = Set.of(".gif", ".jpeg", ".jpg", ".png", ".pdf", ".doc", ".txt", ".docx",
            ".xls", ".xlsx", ".bmp", ".zip", ".rar", ".odp", ".3gp", ".amr", ".wav", ".mp3", ".mp4", ".mov");
    /** translation state -> {shown state, lastStateNextId}. */
    static final Map<String, String[]> T_STATE = Map.of(
            "estimate", new String[]{"ثبت شده - در انتظار برآورد هزینه توسط دفتر", "2"},
            "deposit", new String[]{"برآورد هزینه انجام شد - در انتظار پیش پرداخت", "3"},
            "working", new String[]{"پیش پرداخت انجام شد - در حال ترجمه", "4"},
            "rest", new String[]{"ترجمه انجام شد - در انتظار پرداخت باقیمانده هزینه", "7"},
            "delivered", new String[]{"ترجمه تحویل شد - در انتظار تایید مشتری", "8"},
            "objection", new String[]{"اعتراض مشتری ثبت شد - در حال بررسی توسط مدیریت", "9"},
            "archive", new String[]{"تایید شده - پایان کار", "0"});
    static final Map<String, String> Y_STATE = Map.of("sabt", "ثبت شده - در انتظار تایپ", "ersal", "تایپ انجام و ارسال شد",
            "daryaft", "دریافت شده - در انتظار تایید", "archive", "تایید شده - پایان کار", "laghv", "لغو شده");
    static final Map<String, String> P_STATE = Map.of("sabt", "ثبت شده - در انتظار چاپ", "ersal", "چاپ شده - آماده تحویل",
            "archive", "تحویل شده - پایان کار", "laghv", "لغو شده");
    static final Map<String, String> PAYMENT = Map.of("credit", "پرداخت از اعتبار", "cash", "پرداخت نقدی در دفتر");

    static class Refused extends RuntimeException { Refused() { super("refused", null, false, false); } }

    static class Customer {
        String phone, password, name, identify;
        long credit;
        final List<Map<String, String>> credits = new ArrayList<>(), cash = new ArrayList<>(), sent = new ArrayList<>();
    }

    static class Expert {
        boolean translator;
        String phone, name, degreeAdmin;
        long price;
        double degree;
        int votes, taid, inwork, cancel;
        String[] can = new String[3];

        void rate(int r) { degree = (degree * votes + r) / (votes + 1); votes++; }
    }

    static class Blob {
        final String name; final byte[] data;
        Blob(String name, byte[] data) { this.name = name; this.data = data; }
    }

    static class Order { int id; String phone, state, date, workDate; Integer file; }

    static class TOrder extends Order {
        String translator, in, out, textType, subject, quality, depositDate = "-", restDate = "-";
        long pages, fee, pagesFinal, feeFinal, deposit;
        boolean depositPaid, restPaid;
        Integer recvFile;
    }

    static class YOrder extends Order {
        String typist, typeIn, lang, type, degreeText;
        long pages, pagesFinal, price, paid;
        int rating = -1;
        Integer doneFile;
    }

    static class POrder extends Order {
        String payment, degreeText;
        String[] opt = new String[6];
        long pages, copies, amount;
        int rating = -1;
    }

    // ---------------------------------------------------------------- in-memory state
    final Path dataDir;
    int minVersion = 1, depositPercent = 50, officeVotes, nextFile = 1000;
    String officeName = "دفتر خدمات";
    double officeDegree;
    final Map<String, String> labels = new HashMap<>();
    final Map<String, Long> prices = new HashMap<>();
    final Map<String, Customer> customers = new LinkedHashMap<>();
    final Map<String, Expert> translators = new LinkedHashMap<>(), typists = new LinkedHashMap<>();
    final List<String[]> tickets = new ArrayList<>();
    final Map<Integer, TOrder> translations = new TreeMap<>();
    final Map<Integer, YOrder> typings = new TreeMap<>();
    final Map<Integer, POrder> prints = new TreeMap<>();
    final Map<Integer, Blob> files = new HashMap<>();
    final Set<Integer> uploads = new HashSet<>();
    final Map<String, String[]> tokens = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>(), lastSms = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    byte[] law, app;
    HttpServer http;
    ExecutorService pool;

    HelpDeskServer(Path dataDir) { this.dataDir = dataDir; }

    public static void main(String[] args) throws Exception {
        int port = 8085;
        Path data = Paths.get("stubs/server/data");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--data") && i + 1 < args.length) data = Paths.get(args[++i]);
            else { System.err.println("usage: HelpDeskServer [--port N] [--data DIR]"); System.exit(2); }
        }
        start(port, data);
        Thread.currentThread().join();
    }

    /** Loads DIR/helpdesk.txt and listens on the loopback address; port 0 picks a free port. */
    public static HelpDeskServer start(int port, Path dataDir) {
        HelpDeskServer s = new HelpDeskServer(dataDir);
        try {
            s.load();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "helpdesk-stub"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        System.out.println("HelpDeskServer (stand-in) listening on http://127.0.0.1:" + s.port() + PREFIX);
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The last password-reset code "sent by SMS" to this phone, or null. */
    public synchronized String smsCode(String phone) { return lastSms.get(phone); }

    // ---------------------------------------------------------------- data file
    void load() throws IOException {
        law = readIfExists("law.pdf");
        app = readIfExists("update.apk");
        Path file = dataDir.resolve("helpdesk.txt");
        List<String> lines = Files.readAllLines(file, UTF8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].strip();
            try {
                record(f);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(file + ":" + (n + 1) + ": bad record (" + e + "): " + line, e);
            }
        }
    }

    byte[] readIfExists(String name) throws IOException {
        Path p = dataDir.resolve(name);
        return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    static String at(String[] f, int i) { return i < f.length ? f[i] : ""; }

    static long num(String s) {
        if (s == null) throw new Refused();
        return Long.parseLong(s.trim());
    }

    static long num(String s, long dflt) { return s == null || s.isBlank() ? dflt : num(s); }

    void record(String[] f) {
        switch (f[0]) {
            case "version": minVersion = Integer.parseInt(f[1]); break;
            case "office": officeName = f[1]; break;
            case "deposit": depositPercent = Integer.parseInt(f[1]); break;
            case "label":
                labels.put(f[1] + "|" + f[2], f[3]);
                if (!at(f, 4).isEmpty()) prices.put(f[1] + "|" + f[2], num(f[4]));
                break;
            case "customer": {
                Customer c = new Customer();
                c.phone = f[1]; c.password = f[2]; c.name = f[3]; c.credit = num(f[4]);
                c.identify = at(f, 5).isEmpty() ? null : f[5];
                customers.put(c.phone, c);
                break;
            }
            case "payment": {
                Customer c = customer(f[1]);
                long amount = num(f[2]);
                ledger(c, amount, f[4], f[3]);
                c.cash.add(0, row("result", "true", "amount", str(amount), "date", f[3], "compilerText", f[4]));
                break;
            }
            case "translator": case "typist": {
                Expert e = new Expert();
                e.translator = f[0].equals("translator");
                e.phone = f[1]; e.name = f[2]; e.price = num(f[3]); e.degree = Double.parseDouble(f[4]);
                e.votes = Integer.parseInt(f[5]); e.degreeAdmin = f[6]; Double.parseDouble(e.degreeAdmin);
                e.taid = Integer.parseInt(f[7]); e.inwork = Integer.parseInt(f[8]); e.cancel = Integer.parseInt(f[9]);
                e.can = new String[]{f[10], f[11], f[12]};
                (e.translator ? translators : typists).put(e.phone, e);
                break;
            }
            case "ticket": customer(f[1]); tickets.add(new String[]{f[1], f[2], f[3], f[4]}); break;
            case "translate": {
                TOrder o = new TOrder();
                o.id = Integer.parseInt(f[1]); o.phone = customer(f[2]).phone;
                o.translator = f[3].equals("-") || f[3].isEmpty() ? null : expert(translators, f[3]).phone;
                o.in = f[4]; o.out = f[5]; o.textType = f[6]; o.subject = f[7]; o.quality = f[8];
                o.date = f[9]; o.workDate = f[10]; o.state = state(T_STATE.keySet(), f[11]);
                o.pages = num(f[12], 0); o.fee = num(f[13], 0);
                o.pagesFinal = num(at(f, 14), o.pages); o.feeFinal = num(at(f, 15), o.fee);
                if (o.state.equals("estimate")) o.pages = o.fee = o.pagesFinal = o.feeFinal = 0;
                o.deposit = depositOf(o.pages * o.fee);
                o.depositPaid = !Set.of("estimate", "deposit").contains(o.state);
                o.restPaid = Set.of("delivered", "objection", "archive").contains(o.state);
                if (o.depositPaid) o.depositDate = o.date;
                if (o.restPaid) o.restDate = o.date;
                o.file = seedFile(at(f, 16), "translation request " + o.id);
                o.recvFile = seedFile(at(f, 17), "translated text of request " + o.id);
                translations.put(o.id, o);
                break;
            }
            case "type": {
                YOrder o = new YOrder();
                o.id = Integer.parseInt(f[1]); o.phone = customer(f[2]).phone;
                Expert e = expert(typists, f[3]);
                o.typist = e.phone; o.price = e.price; o.typeIn = f[4]; o.lang = f[5]; o.type = f[6];
                o.pages = num(f[7]); o.pagesFinal = num(f[8], 0); o.date = f[10]; o.workDate = f[10];
                o.state = state(Y_STATE.keySet(), f[11]);
                boolean received = o.state.equals("daryaft") || o.state.equals("archive");
                o.paid = num(f[9], (received ? o.pagesFinal : o.pages) * o.price);
                o.file = seedFile(at(f, 12), "typing request " + o.id);
                o.doneFile = seedFile(at(f, 13), "typed result of request " + o.id);
                typings.put(o.id, o);
                break;
            }
            case "print": {
                POrder o = new POrder();
                o.id = Integer.parseInt(f[1]); o.phone = customer(f[2]).phone;
                o.pages = num(f[3]); o.copies = num(f[4]);
                System.arraycopy(f, 5, o.opt, 0, 6);
                o.amount = num(f[11], printCost(o.pages, o.copies, o.opt));
                o.payment = state(PAYMENT.keySet(), f[12]);
                o.date = f[13]; o.workDate = f[14]; o.state = state(P_STATE.keySet(), f[15]);
                o.file = seedFile(at(f, 16), "print request " + o.id);
                prints.put(o.id, o);
                break;
            }
            default: throw new IllegalArgumentException("unknown record type " + f[0]);
        }
    }

    Customer customer(String phone) {
        Customer c = customers.get(phone);
        if (c == null) throw new IllegalArgumentException("no customer " + phone + " (declare it first)");
        return c;
    }

    static Expert expert(Map<String, Expert> m, String phone) {
        Expert e = m.get(phone);
        if (e == null) throw new IllegalArgumentException("no expert " + phone + " (declare it first)");
        return e;
    }

    static String state(Set<String> allowed, String s) {
        if (!allowed.contains(s)) throw new IllegalArgumentException("state " + s + " not one of " + allowed);
        return s;
    }

    Integer seedFile(String name, String what) {
        if (name.isEmpty()) return null;
        byte[] data;
        try {
            data = readIfExists(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return addFile(name, data != null ? data : ("Stand-in file " + name + ": " + what + "\n").getBytes(UTF8));
    }

    int addFile(String name, byte[] data) { files.put(++nextFile, new Blob(name, data)); return nextFile; }

    long depositOf(long total) { return total * depositPercent / 100; }

    long printCost(long pages, long copies, String[] opt) {
        long perPage = 0;
        for (int i = 0; i < 5; i++) perPage += prices.getOrDefault(PAPER[i] + "|" + opt[i], 0L);
        return copies * (pages * perPage + prices.getOrDefault("service|" + opt[5], 0L));
    }

    String label(String group, String id) {
        return id == null || id.isEmpty() ? "-" : labels.getOrDefault(group + "|" + id, id);
    }

    /** Every change of credit goes through here and leaves a ListCredit row. */
    void ledger(Customer c, long delta, String comment, String date) {
        c.credit += delta;
        c.credits.add(0, row("result", "true", "amount", str(delta), "date", date, "remain", str(c.credit), "comment", comment));
    }

    // ---------------------------------------------------------------- HTTP
    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int k = path.indexOf(PREFIX);
            String name = k < 0 ? "" : path.substring(k + PREFIX.length()).replaceFirst("\\.php$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (name.equals("ReceiveTranslateFile")) {
                send(ex, 200, "text/plain; charset=utf-8", receiveFile(type, body));
                return;
            }
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (type == null || type.contains("urlencoded")) form(new String(body, UTF8), p);
            if (name.equals("AndroidDoPay")) {
                send(ex, 200, "text/html; charset=utf-8", doPay(p.get("par")));
                return;
            }
            List<Map<String, String>> out;
            synchronized (this) {
                out = dispatch(name, p);
            }
            if (out == null) send(ex, 404, "text/plain; charset=utf-8", "no such service: " + path);
            else send(ex, 200, "application/json; charset=utf-8", json(out));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF8));
        }
    }

    static String json(List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("[");
        for (Map<String, String> r : rows) {
            if (b.length() > 1) b.append(',');
            b.append('{');
            boolean first = true;
            for (Map.Entry<String, String> e : r.entrySet()) {
                if (!first) b.append(',');
                first = false;
                quote(b, e.getKey()).append(':');
                quote(b, e.getValue() == null ? "" : e.getValue());
            }
            b.append('}');
        }
        return b.append(']').toString();
    }

    static StringBuilder quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < 0x20) b.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"');
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static List<Map<String, String>> one(String result, String... kv) {
        String[] all = new String[kv.length + 2];
        all[0] = "result"; all[1] = result;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return List.of(row(all));
    }

    static List<Map<String, String>> orNone(List<Map<String, String>> rows) { return rows.isEmpty() ? one("ENo") : rows; }

    static String str(long v) { return Long.toString(v); }

    static String dec(double d) { return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }

    static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isBlank()) throw new Refused();
        return v.trim();
    }

    /** phone plus its password and/or device identify, whichever the request carries. */
    Customer auth(Map<String, String> p) {
        Customer c = customers.get(p.getOrDefault("phone", ""));
        boolean pw = p.containsKey("password"), id = p.containsKey("identify");
        if (c == null || !pw && !id) throw new Refused();
        if (pw && !c.password.equals(p.get("password"))) throw new Refused();
        if (id && !p.get("identify").equals(c.identify)) throw new Refused();
        return c;
    }

    static <T extends Order> T mine(Map<Integer, T> orders, Customer c, String id) {
        T o = orders.get((int) num(id));
        if (o == null || !o.phone.equals(c.phone)) throw new Refused();
        return o;
    }

    static int rating(String s) {
        int r = (int) num(s);
        if (r < 0 || r > 5) throw new Refused();
        return r;
    }

    List<Map<String, String>> dispatch(String name, Map<String, String> p) {
        try {
            return call(name, p);
        } catch (RuntimeException e) {
            if (!(e instanceof Refused) && !(e instanceof NumberFormatException)) e.printStackTrace();
            return name.contains("Download") ? one("false", "fileName", "", "file", "") : one("false");
        }
    }

    List<Map<String, String>> call(String name, Map<String, String> p) {
        String today = today();
        switch (name) {
            // ------------------------------------------------ start-up and accounts
            case "CheckVersion":
                return one(num(p.get("version")) >= minVersion ? "true" : "false");
            case "CustomerCheckIdentify": {
                Customer c = customers.get(p.getOrDefault("phone", ""));
                if (c == null || c.identify == null || !c.identify.equals(p.get("identify"))) return one("false");
                return one("true", "name", c.name, "amount", str(c.credit));
            }
            case "CustomerLogin": {
                Customer c = customers.get(p.getOrDefault("phone", ""));
                if (c == null || !c.password.equals(p.get("password"))) return one("false");
                if (p.get("identify") != null) c.identify = p.get("identify");
                return one("true", "name", c.name, "amount", str(c.credit));
            }
            case "CustomerInsert": {
                String phone = req(p, "phone");
                if (customers.containsKey(phone)) return one("true1");
                Customer c = new Customer();
                c.phone = phone; c.password = req(p, "password"); c.name = req(p, "name"); c.identify = p.get("identify");
                customers.put(phone, c);
                return one("true2", "name", c.name, "amount", "0");
            }
            case "CustomerForgetPassSendSms": {
                Customer c = customers.get(p.getOrDefault("phone", ""));
                if (c == null) return one("false");
                String code = String.format(Locale.ROOT, "%05d", random.nextInt(100000));
                resetCodes.put(c.phone, code);
                lastSms.put(c.phone, code);
                // The code only goes to standard output and to lastSms, where smsCode reads it; no
                // text message reaches the phone as it would through the real service.
                System.out.println("SMS to " + c.phone + ": password reset code " + code);
                return one("Rsend");
            }
            case "CustomerForgetPass": {
                Customer c = customers.get(p.getOrDefault("phone", ""));
                if (c == null) return one("Ecustomer");
                String code = resetCodes.get(c.phone);
                if (code == null || !code.equals(p.getOrDefault("smsCode", "").trim())) return one("Esms");
                c.password = req(p, "passwordNew");
                resetCodes.remove(c.phone);
                if (p.get("identify") != null) c.identify = p.get("identify");
                return one("true", "name", c.name, "amount", str(c.credit));
            }
            case "CustomerChangePass": {
                Customer c = auth(p);
                c.password = req(p, "passwordNew");
                return one("true");
            }
            case "DownloadLaw":
                return law == null ? one("false", "fileName", "", "file", "") : one("true", "fileName", "law.pdf", "file", b64(law));
            case "DownloadApp":
                return app == null ? one("false", "fileName", "", "file", "") : one("true", "fileName", "update.apk", "file", b64(app));

            // ------------------------------------------------ money and tickets
            case "TokenPayment": {
                Customer c = auth(p);
                long amount = num(p.getOrDefault("amount", "").replace(",", ""));
                if (amount < 10000) return one("false");
                byte[] t = new byte[12];
                random.nextBytes(t);
                String token = HexFormat.of().formatHex(t);
                tokens.put(token, new String[]{c.phone, str(amount), today});
                return one("true", "token", token);
            }
            case "ListCash": return new ArrayList<>(auth(p).cash);
            case "ListCredit": return new ArrayList<>(auth(p).credits);
            case "MessageSend": {
                Customer c = auth(p);
                c.sent.add(0, row("result", "true", "subject", req(p, "subject"), "date", today, "txt", req(p, "text")));
                return one("true");
            }
            case "MessageSendList": return new ArrayList<>(auth(p).sent);
            case "MessageReceiverList": {
                Customer c = auth(p);
                List<Map<String, String>> out = new ArrayList<>();
                for (String[] t : tickets)
                    if (t[0].equals(c.phone)) out.add(0, row("result", "true", "subject", t[2], "date", t[1], "txt", t[3]));
                return out;
            }

            // ------------------------------------------------ translation
            case "TranslateListTranslator": auth(p); return experts(translators, p);
            case "TranslateConfirm": {
                Customer c = auth(p);
                int fileId = (int) num(p.get("fileId"));
                if (!uploads.remove(fileId)) return one("false");
                TOrder o = newTranslation(c, p, today);
                o.file = fileId;
                o.quality = p.get("TranslateQuality");
                o.state = "estimate";
                return one("true", "translateId", str(o.id));
            }
            case "TranslateSendRequest": {
                Customer c = auth(p);
                Expert e = expert(translators, req(p, "translator"));
                long pages = num(p.get("numberPage"));
                String fileName = req(p, "fileName");
                byte[] data = unb64(p.get("file"));
                if (!fits(e, p) || pages < 1) return one("false");
                TOrder o = newTranslation(c, p, today);
                o.file = addFile(fileName, data);
                o.translator = e.phone;
                o.pages = o.pagesFinal = pages;
                o.fee = o.feeFinal = e.price;
                o.deposit = depositOf(pages * e.price);
                o.state = "deposit";
                e.inwork++;
                return one("true", "translateId", str(o.id));
            }
            case "TranslateListFlow": case "TranslateListArchive": {
                Customer c = auth(p);
                boolean archive = name.equals("TranslateListArchive");
                List<Map<String, String>> out = new ArrayList<>();
                for (TOrder o : translations.values())
                    if (o.phone.equals(c.phone) && o.state.equals("archive") == archive)
                        out.add(row("result", "true", "translateId", str(o.id), "translateIn", label("lang", o.in),
                                "translateOut", label("lang", o.out), "translateWorkDate", o.workDate,
                                "lastState", T_STATE.get(o.state)[0], "lastStateNextId", T_STATE.get(o.state)[1]));
                return orNone(out);
            }
            case "TranslateListShow": {
                Customer c = auth(p);
                TOrder o;
                try {
                    o = mine(translations, c, p.get("translateId"));
                } catch (RuntimeException e) {
                    return one("ENo");
                }
                long allForecast = o.pages * o.fee, allFinal = o.pagesFinal * o.feeFinal;
                Blob send = files.get(o.file);
                String idRecive = "0", nameRecive = "0";
                if (o.recvFile != null && !o.restPaid) {
                    nameRecive = "1";
                    idRecive = "فایل ترجمه شده پس از پرداخت باقیمانده هزینه قابل دریافت است";
                } else if (o.recvFile != null) {
                    idRecive = str(o.recvFile);
                    nameRecive = files.get(o.recvFile).name;
                }
                return one("true", "translateId", str(o.id), "translateIn", label("lang", o.in), "translateOut", label("lang", o.out),
                        "typeText", label("textType", o.textType), "subject", label("subject", o.subject),
                        "quality", label("quality", o.quality), "idSend", str(o.file), "nameSend", send.name,
                        "idRecive", idRecive, "nameRecive", nameRecive,
                        "pageForecast", str(o.pages), "feeForecast", str(o.fee), "allForecast", str(allForecast),
                        "pageFinal", str(o.pagesFinal), "feeFinal", str(o.feeFinal), "allFinal", str(allFinal),
                        "amountDeposit", str(o.deposit), "depositFlag", o.depositPaid ? "پرداخت شده" : "پرداخت نشده",
                        "depositDate", o.depositDate, "amountDifferent", str(allFinal - o.deposit),
                        "differentFlag", o.restPaid ? "پرداخت شده" : "پرداخت نشده", "differentDate", o.restDate,
                        "translateInsertDate", o.date, "translateWorkDate", o.workDate, "lastState", T_STATE.get(o.state)[0]);
            }
            case "TranslateDownloadFile": {
                TOrder o = mine(translations, auth(p), p.get("translateId"));
                int id = (int) num(p.get("idFile"));
                boolean ok = o.file != null && o.file == id || o.recvFile != null && o.recvFile == id && o.restPaid;
                if (!ok) return one("false", "fileName", "", "file", "");
                Blob b = files.get(id);
                return one("true", "fileName", b.name, "file", b64(b.data));
            }
            case "TranslateWorkRequest": {
                Customer c = auth(p);
                TOrder o = mine(translations, c, p.get("requestId"));
                String work = req(p, "workId"), next = T_STATE.get(o.state)[1];
                if (!(work.equals(next) || next.equals("8") && (work.equals("81") || work.equals("82")))) return one("no");
                switch (work) {
                    case "3": {
                        if (c.credit < o.deposit) return one("lessCredit");
                        ledger(c, -o.deposit, "پیش پرداخت ترجمه درخواست " + o.id, today);
                        o.depositPaid = true; o.depositDate = today; o.state = "working";
                        return one("ok", "amount", str(c.credit));
                    }
                    case "7": {
                        long rest = o.pagesFinal * o.feeFinal - o.deposit;
                        if (c.credit < rest) return one("lessCredit");
                        if (rest != 0) ledger(c, -rest, (rest > 0 ? "باقیمانده هزینه ترجمه درخواست " : "بازگشت مازاد پیش پرداخت ترجمه درخواست ") + o.id, today);
                        o.restPaid = true; o.restDate = today; o.state = "delivered";
                        return one("ok", "amount", str(c.credit));
                    }
                    case "81": {
                        o.state = "archive";
                        Expert e = o.translator == null ? null : translators.get(o.translator);
                        if (e != null) { e.taid++; e.inwork = Math.max(0, e.inwork - 1); }
                        return one("ok");
                    }
                    case "82": o.state = "objection"; return one("ok");
                    default: return one("no");
                }
            }

            // ------------------------------------------------ typing
            case "TypeListTypist": auth(p); return experts(typists, p);
            case "TypeSendRequest": {
                Customer c = auth(p);
                Expert e = expert(typists, req(p, "typist"));
                long pages = num(p.get("numberPage"));
                if (!fits(e, p) || pages < 1) return one("false");
                byte[] data = unb64(p.get("file"));
                long cost = pages * e.price;
                if (c.credit < cost) return one("noMoney");
                YOrder o = new YOrder();
                o.id = nextId(typings); o.phone = c.phone; o.typist = e.phone; o.price = e.price; o.paid = cost;
                o.typeIn = p.get("TypeIn"); o.lang = p.get("TypeLang"); o.type = p.get("TypeType");
                o.pages = pages; o.date = today; o.workDate = p.get("TypeDate"); o.state = "sabt";
                o.file = addFile(req(p, "fileName"), data);
                typings.put(o.id, o);
                e.inwork++;
                ledger(c, -cost, "هزینه تایپ درخواست " + o.id, today);
                return one("true", "amount", str(c.credit), "requestId", str(o.id));
            }
            case "TypeListFlow": case "TypeListArchive": {
                Customer c = auth(p);
                boolean archive = name.equals("TypeListArchive");
                List<Map<String, String>> out = new ArrayList<>();
                for (YOrder o : typings.values())
                    if (o.phone.equals(c.phone) && Set.of("archive", "laghv").contains(o.state) == archive)
                        out.add(row("result", "true", "requestId", str(o.id), "amount", str(o.paid), "date", o.date,
                                "expertName", typists.get(o.typist).name, "numberPage", str(o.pages),
                                "numberPageFinish", str(o.pagesFinal), "lastState", Y_STATE.get(o.state), "lastStateEn", o.state));
                return orNone(out);
            }
            case "TypeLaghvRequest": {
                Customer c = auth(p);
                YOrder o = mine(typings, c, p.get("requestId"));
                if (!o.state.equals("sabt")) return one("false");
                o.state = "laghv";
                ledger(c, o.paid, "بازگشت هزینه تایپ درخواست لغو شده " + o.id, today);
                Expert e = typists.get(o.typist);
                e.inwork = Math.max(0, e.inwork - 1);
                return one("true", "amount", str(c.credit));
            }
            case "TypeReceiveRequest": {
                Customer c = auth(p);
                YOrder o = mine(typings, c, p.get("requestId"));
                if (!o.state.equals("ersal")) return one("false");
                long rest = o.pagesFinal * o.price - o.paid;
                if (c.credit < rest) return one("noMoney");
                if (rest != 0) ledger(c, -rest, (rest > 0 ? "باقیمانده هزینه تایپ درخواست " : "بازگشت مازاد هزینه تایپ درخواست ") + o.id, today);
                o.paid += rest;
                o.state = "daryaft";
                return one("Ok", "amount", str(c.credit));
            }
            case "TypeTaidRequest": {
                Customer c = auth(p);
                YOrder o = mine(typings, c, p.get("requestId"));
                if (!o.state.equals("daryaft")) return one("false");
                o.rating = rating(p.get("degree"));
                o.degreeText = p.getOrDefault("degreeText", "");
                o.state = "archive";
                Expert e = typists.get(o.typist);
                e.rate(o.rating);
                e.taid++;
                e.inwork = Math.max(0, e.inwork - 1);
                return one("true");
            }
            case "TypeDownloadNameFileRequest": case "TypeDownloadAnjamRequest": {
                YOrder o = mine(typings, auth(p), p.get("requestId"));
                if (o.doneFile == null || !Set.of("daryaft", "archive").contains(o.state)) return one("false", "fileName", "", "file", "");
                Blob b = files.get(o.doneFile);
                return name.equals("TypeDownloadAnjamRequest") ? one("true", "fileName", b.name, "file", b64(b.data)) : one("true", "fileName", b.name);
            }

            // ------------------------------------------------ print
            case "PrintSendRequest": {
                Customer c = auth(p);
                POrder o = new POrder();
                o.pages = num(p.get("numberPage"));
                o.copies = num(p.get("numberCopy"));
                if (o.pages < 1 || o.copies < 1) return one("false");
                for (int i = 0; i < 6; i++) o.opt[i] = req(p, PAPER[i]);
                byte[] data = unb64(p.get("file"));
                o.amount = printCost(o.pages, o.copies, o.opt);
                if (c.credit < o.amount) return one("noMoney");
                o.id = nextId(prints); o.phone = c.phone; o.payment = "credit"; o.date = today;
                o.workDate = p.get("receiveDate"); o.state = "sabt";
                o.file = addFile(req(p, "fileName"), data);
                prints.put(o.id, o);
                ledger(c, -o.amount, "هزینه چاپ درخواست " + o.id, today);
                return one("true", "amount", str(c.credit), "requestId", str(o.id));
            }
            case "PrintListFlow": case "PrintListArchive": {
                Customer c = auth(p);
                boolean archive = name.equals("PrintListArchive");
                List<Map<String, String>> out = new ArrayList<>();
                for (POrder o : prints.values())
                    if (o.phone.equals(c.phone) && Set.of("archive", "laghv").contains(o.state) == archive)
                        out.add(row("result", "true", "requestId", str(o.id), "amount", str(o.amount), "date", o.date,
                                "officeName", officeName, "numberPage", str(o.pages), "numberCopy", str(o.copies),
                                "typePayment", PAYMENT.get(o.payment), "typePaymentEn", o.payment,
                                "serviceText", label("service", o.opt[5]), "lastState", P_STATE.get(o.state), "lastStateEn", o.state));
                return orNone(out);
            }
            case "PrintLaghvRequest": {
                Customer c = auth(p);
                POrder o = mine(prints, c, p.get("requestId"));
                if (!o.state.equals("sabt")) return one("false");
                o.state = "laghv";
                if (o.payment.equals("credit")) ledger(c, o.amount, "بازگشت هزینه چاپ درخواست لغو شده " + o.id, today);
                return one("true", "amount", str(c.credit));
            }
            case "PrintReceiveRequest": {
                Customer c = auth(p);
                POrder o = mine(prints, c, p.get("requestId"));
                if (!o.state.equals("ersal")) return one("false");
                o.rating = rating(p.get("degree"));
                o.degreeText = p.getOrDefault("degreeText", "");
                o.state = "archive";
                officeDegree = (officeDegree * officeVotes + o.rating) / (officeVotes + 1);
                officeVotes++;
                return one("true");
            }
            default:
                return null;
        }
    }

    TOrder newTranslation(Customer c, Map<String, String> p, String today) {
        TOrder o = new TOrder();
        o.id = nextId(translations); o.phone = c.phone; o.date = today; o.workDate = p.getOrDefault("TranslateDate", "");
        o.in = p.get("TranslateIn"); o.out = p.get("TranslateOut"); o.textType = p.get("TranslateLang"); o.subject = p.get("TranslateSubject");
        translations.put(o.id, o);
        return o;
    }

    static int nextId(Map<Integer, ? extends Order> m) { return m.isEmpty() ? 1 : ((TreeMap<Integer, ?>) m).lastKey() + 1; }

    static boolean has(String list, String v) {
        return list.equals("*") || v != null && Arrays.asList(list.split("\\s*,\\s*")).contains(v.trim());
    }

    /** Whether the expert takes an order with the request's properties. */
    static boolean fits(Expert e, Map<String, String> p) {
        if (e.translator)
            return has(e.can[0], p.get("TranslateIn")) && has(e.can[0], p.get("TranslateOut"))
                    && has(e.can[1], p.get("TranslateLang")) && has(e.can[2], p.get("TranslateSubject"));
        return has(e.can[0], p.get("TypeIn")) && has(e.can[1], p.get("TypeLang")) && has(e.can[2], p.get("TypeType"));
    }

    static List<Map<String, String>> experts(Map<String, Expert> all, Map<String, String> p) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Expert e : all.values())
            if (fits(e, p))
                out.add(row("result", "true", "name", e.name, "phone", e.phone, "price", str(e.price), "degree", dec(e.degree),
                        "degreeAdmin", e.degreeAdmin, "taid", str(e.taid), "inwork", str(e.inwork), "cancelExpert", str(e.cancel)));
        return orNone(out);
    }

    static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

    static byte[] unb64(String s) { return Base64.getMimeDecoder().decode(s == null ? "" : s); }

    /** Multipart upload from TranslateUploadFragment: answers the new file id, or EReceive/EUpload/Etranslate. */
    String receiveFile(String type, byte[] body) {
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return "EReceive";
        String boundary = "--" + type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String s = new String(body, ISO); // one char per byte, so offsets are byte offsets
        Pattern fn = Pattern.compile("filename=\"([^\"]*)\"");
        for (int start = s.indexOf(boundary); start >= 0; ) {
            int head = s.indexOf("\r\n\r\n", start), end = head < 0 ? -1 : s.indexOf("\r\n" + boundary, head);
            if (end < 0) break;
            Matcher m = fn.matcher(s.substring(start, head));
            if (m.find()) {
                String name = new String(m.group(1).getBytes(ISO), UTF8);
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                byte[] data = s.substring(head + 4, end).getBytes(ISO);
                int dot = name.lastIndexOf('.');
                if (data.length == 0 || name.isEmpty()) return "EUpload";
                if (dot < 0 || !UPLOAD_TYPES.contains(name.substring(dot).toLowerCase(Locale.ROOT))) return "Etranslate";
                synchronized (this) {
                    int id = addFile(name, data);
                    uploads.add(id);
                    return str(id);
                }
            }
            start = s.indexOf(boundary, end + 2);
        }
        return "EReceive";
    }

    /** The billing stand-in page: shows the top-up as unpaid and credits nothing. */
    synchronized String doPay(String token) {
        String[] t = token == null ? null : tokens.get(token);
        String msg = t == null ? "شناسه پرداخت نامعتبر است." : "پرداخت " + t[1] + " تومان برای " + t[0] + " انجام نشد؛ اعتباری افزوده نشد.";
        return "<!DOCTYPE html><html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"utf-8\"><title>درگاه پرداخت</title></head><body>"
                + "<h1>درگاه پرداخت (نمونه آزمایشی، بدون بانک)</h1><p>" + msg.replace("<", "&lt;") + "</p>"
                + "<p id=\"status\">unpaid</p><p><a href=\"helpdesk://returnbank\">بازگشت به برنامه</a></p></body></html>";
    }

    // ---------------------------------------------------------------- Shamsi dates
    static String today() { return shamsi(LocalDate.now()); }

    /** Gregorian to Solar Hijri, counting from 1403/01/01 = 2024-03-20 with the 33-year leap cycle. */
    static String shamsi(LocalDate g) {
        long days = g.toEpochDay() - LocalDate.of(2024, 3, 20).toEpochDay();
        int y = 1403;
        while (days < 0) days += yearLength(--y);
        while (days >= yearLength(y)) days -= yearLength(y++);
        int m = 1;
        for (int len; days >= (len = m <= 6 ? 31 : m <= 11 ? 30 : yearLength(y) - 336); m++) days -= len;
        return String.format(Locale.ROOT, "%04d/%02d/%02d", y, m, days + 1);
    }

    static int yearLength(int y) {
        int r = Math.floorMod(y, 33);
        return r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30 ? 366 : 365;
    }
}
