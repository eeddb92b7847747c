/*
 * Stands in for the comic store's web service (the app's hosts *.example, paths
 * /frontend/webservice/<group>/<name>), which can't be reached here. It listens on 127.0.0.1:80 and,
 * with the keystore beside this folder, on 127.0.0.1:443, routes on the path whatever the host, keeps
 * its state in memory (loaded from a catalogue JSON file at each start) and serves the catalogue's
 * media files under /media/. Every reply is HTTP 200 JSON {status_code, message, response, next};
 * failures are said in the body.
 */
package com.beltevan.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer {

	public static final String KEYSTORE = "stubs/server/keystore.p12";
	public static final String KEYSTORE_PASSWORD = "changeit";
	static final String MEDIA = "http://comicshop.example/media/";
	static final String SOUNDS = "http://toons.example/media/";
	static final String PREFIX = "/frontend/webservice/";
	static final int PAGE = 9;
	// volumes/related answers ComicDetails, which offers "see all" only past 14 items: 15 a page.
	static final int RELATED_PAGE = 15;

	static class Publisher { String id, name, image, banner, video, about; }
	static class Genre { String id, name; }
	static class Category { String id, name, type; }
	static class Banner { String volume, image; }
	static class Frame { String x, y, width, height, sound; }
	static class Page { String id, image, width, height, sound; List<Frame> frames; }
	static class Comic { String id, name, description, image, price, special_price, version; List<String> tags; List<Page> pages; }
	static class Volume {
		String id, name, description, publisher, genre, category, price, special_price, thumbnail, banner, video, language, points;
		List<String> tags, preview;
		List<Comic> comics;
	}
	static class Account {
		String id, email, password, name, dob, gender, mobile, image, login_type, social_id;
		boolean verified;
		int coins;
	}
	static class Order { String id, user, volume, comic, total, date, status; int coins; }
	static class Review { String user, name, volume, comic, rating, title, comment; }
	static class Catalogue {
		String media;
		List<Publisher> publishers;
		List<Genre> genres;
		List<Category> categories;
		List<Banner> banners;
		List<Volume> volumes;
		List<Account> accounts;
		List<Order> orders;
		List<Review> reviews;
	}

	private static StoreServer current;

	private final Catalogue cat;
	private final File media;
	private final Map<String, Set<String>> sessions = new HashMap<String, Set<String>>();
	private final Map<String, String> verifyTokens = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, Integer> visits = new HashMap<String, Integer>();
	private final Set<String> paymentCodes = new HashSet<String>();
	private int nextId = 1000;
	private HttpServer http;
	private HttpsServer https;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private StoreServer(String cataloguePath) throws IOException {
		File file = new File(cataloguePath).getAbsoluteFile();
		Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
		try {
			cat = new Gson().fromJson(in, Catalogue.class);
		} finally {
			in.close();
		}
		media = new File(file.getParentFile(), cat.media == null ? "media" : cat.media);
		if (cat.publishers == null) cat.publishers = new ArrayList<Publisher>();
		if (cat.genres == null) cat.genres = new ArrayList<Genre>();
		if (cat.categories == null) cat.categories = new ArrayList<Category>();
		if (cat.banners == null) cat.banners = new ArrayList<Banner>();
		if (cat.volumes == null) cat.volumes = new ArrayList<Volume>();
		if (cat.accounts == null) cat.accounts = new ArrayList<Account>();
		if (cat.orders == null) cat.orders = new ArrayList<Order>();
		if (cat.reviews == null) cat.reviews = new ArrayList<Review>();
		for (Volume v : cat.volumes) {
			if (v.comics == null) v.comics = new ArrayList<Comic>();
			if (v.tags == null) v.tags = new ArrayList<String>();
			if (v.preview == null) v.preview = new ArrayList<String>();
			for (Comic c : v.comics) {
				if (c.pages == null) c.pages = new ArrayList<Page>();
				if (c.tags == null) c.tags = new ArrayList<String>();
				for (Page p : c.pages) {
					if (p.frames == null) p.frames = new ArrayList<Frame>();
				}
			}
		}
		for (Order o : cat.orders) {
			if (o.id == null) o.id = "ORD" + (nextId++);
		}
	}

	/** Starts a server with fresh state from the catalogue file; stops the one running before. */
	public static synchronized StoreServer start(String cataloguePath) throws Exception {
		if (current != null) {
			current.stop();
		}
		StoreServer s = new StoreServer(cataloguePath);
		HttpHandler h = s.new Handler();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			s.http.createContext("/", h);
			s.http.setExecutor(s.pool);
			s.http.start();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream kin = new FileInputStream(KEYSTORE);
			try {
				ks.load(kin, KEYSTORE_PASSWORD.toCharArray());
			} finally {
				kin.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.https.createContext("/", h);
			s.https.setExecutor(s.pool);
			s.https.start();
		} catch (Exception e) {
			s.stop();
			throw e;
		}
		current = s;
		return s;
	}

	public synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		http = null;
		https = null;
		pool.shutdownNow();
		synchronized (StoreServer.class) {
			if (current == this) current = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs/server/catalogue.json");
		System.out.println("Store server on 127.0.0.1:80 and :443");
	}

	// ---- read-only queries for tests ----

	public synchronized int coins(String userId) {
		Account a = account(userId);
		return a == null ? -1 : a.coins;
	}

	public synchronized boolean hasSession(String userId) {
		Set<String> s = sessions.get(userId);
		return s != null && !s.isEmpty();
	}

	/** Whether the user owns the comic (comicId "" = the whole volume). */
	public synchronized boolean owns(String userId, String volumeId, String comicId) {
		return comicId.length() == 0 ? ownsVolume(userId, volumeId) : ownsComic(userId, volumeId, comicId);
	}

	public synchronized boolean passwordIs(String email, String password) {
		Account a = byEmail(email);
		return a != null && a.password.equals(password);
	}

	/** The account's profile fields: name, dob, gender, mobile, image. */
	public synchronized Map<String, String> profile(String userId) {
		Account a = account(userId);
		Map<String, String> m = new HashMap<String, String>();
		if (a != null) {
			m.put("name", a.name);
			m.put("dob", a.dob);
			m.put("gender", a.gender);
			m.put("mobile", a.mobile);
			m.put("image", a.image);
		}
		return m;
	}

	/** Reviews of a comic, each "rating|title|comment|userId". */
	public synchronized List<String> reviews(String comicId) {
		List<String> l = new ArrayList<String>();
		for (Review r : cat.reviews) {
			if (r.comic.equals(comicId)) l.add(r.rating + "|" + r.title + "|" + r.comment + "|" + r.user);
		}
		return l;
	}

	public synchronized int visits(String userId) {
		Integer n = visits.get(userId);
		return n == null ? 0 : n;
	}

	// ---- lookups ----

	Account account(String id) {
		for (Account a : cat.accounts) if (a.id.equals(id)) return a;
		return null;
	}

	Account byEmail(String email) {
		for (Account a : cat.accounts) if (a.email != null && a.email.equalsIgnoreCase(email.trim())) return a;
		return null;
	}

	Volume volume(String id) {
		for (Volume v : cat.volumes) if (v.id.equals(id)) return v;
		return null;
	}

	Comic comic(Volume v, String id) {
		if (v != null) for (Comic c : v.comics) if (c.id.equals(id)) return c;
		return null;
	}

	Publisher publisher(String id) {
		for (Publisher p : cat.publishers) if (p.id.equals(id)) return p;
		return null;
	}

	Genre genre(String id) {
		for (Genre g : cat.genres) if (g.id.equals(id)) return g;
		return null;
	}

	Category category(String id) {
		for (Category c : cat.categories) if (c.id.equals(id)) return c;
		return null;
	}

	boolean ownsVolume(String user, String volumeId) {
		for (Order o : cat.orders) {
			if (o.user.equals(user) && o.volume.equals(volumeId) && empty(o.comic)) return true;
		}
		return false;
	}

	boolean ownsComic(String user, String volumeId, String comicId) {
		if (ownsVolume(user, volumeId)) return true;
		for (Order o : cat.orders) {
			if (o.user.equals(user) && o.volume.equals(volumeId) && comicId.equals(o.comic)) return true;
		}
		return false;
	}

	int ownedComicCount(String user) {
		int n = 0;
		for (Volume v : cat.volumes) for (Comic c : v.comics) if (ownsComic(user, v.id, c.id)) n++;
		return n;
	}

	// ---- formatting ----

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	static String or(String s, String def) {
		return s == null ? def : s;
	}

	static JsonElement url(String base, String path) {
		if (empty(path)) return JsonNull.INSTANCE;
		if (path.startsWith("http://") || path.startsWith("https://")) return new com.google.gson.JsonPrimitive(path);
		return new com.google.gson.JsonPrimitive(base + path);
	}

	static JsonObject oid(String id) {
		JsonObject o = new JsonObject();
		o.addProperty("$id", id);
		return o;
	}

	static boolean hasSpecial(String special) {
		return !empty(special) && !special.equalsIgnoreCase("null") && !special.equals("-1");
	}

	/** The price to pay: the special price when one is set, else the price. */
	static float priceOf(String price, String special) {
		return Float.parseFloat(hasSpecial(special) ? special : or(price, "0"));
	}

	static String num(float f) {
		return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
	}

	String publisherName(Volume v) {
		Publisher p = publisher(v.publisher);
		return p == null ? "" : p.name;
	}

	String genreName(Volume v) {
		Genre g = genre(v.genre);
		return g == null ? "" : g.name;
	}

	/** A volume as the list screens read it. */
	JsonObject item(Volume v) {
		JsonObject o = new JsonObject();
		o.add("id", oid(v.id));
		o.addProperty("name", v.name);
		o.add("thumbnail", url(MEDIA, v.thumbnail));
		o.add("image", url(MEDIA, v.banner));
		o.addProperty("price", or(v.price, "0"));
		o.addProperty("special_price", or(v.special_price, "-1"));
		o.addProperty("publisher", publisherName(v));
		o.addProperty("genre", genreName(v));
		return o;
	}

	JsonArray items(List<Volume> l) {
		JsonArray a = new JsonArray();
		for (Volume v : l) a.add(item(v));
		return a;
	}

	String rating(List<Review> l) {
		if (l.isEmpty()) return "0";
		float sum = 0;
		for (Review r : l) sum += Float.parseFloat(r.rating);
		return num(Math.round(sum / l.size() * 10) / 10f);
	}

	List<Review> reviewsOf(String volumeId, String comicId) {
		List<Review> l = new ArrayList<Review>();
		for (Review r : cat.reviews) {
			if (r.volume.equals(volumeId) && (comicId == null || r.comic.equals(comicId))) l.add(r);
		}
		return l;
	}

	boolean free(Volume v) {
		return priceOf(v.price, v.special_price) == 0;
	}

	// ---- the reply ----

	static class Reply {
		String status = "200", message = "", next = "-1";
		JsonElement response = JsonNull.INSTANCE;
		JsonObject extra = new JsonObject();

		Reply fail(String status, String message) {
			this.status = status;
			this.message = message;
			return this;
		}

		Reply ok(String message, JsonElement response) {
			this.message = message;
			this.response = response;
			return this;
		}
	}

	/** One page of a list: sets the reply's next cursor ("-1" at the end). */
	static <T> List<T> page(List<T> all, Map<String, String> f, int size, Reply r) {
		int from = 0;
		try {
			from = Math.max(0, Integer.parseInt(or(f.get("next"), "0")));
		} catch (NumberFormatException e) {
			from = 0;
		}
		int to = Math.min(all.size(), from + size);
		r.next = to < all.size() ? String.valueOf(to) : "-1";
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, to);
	}

	class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getPath();
				if (path.startsWith("/media/")) {
					media(ex, path.substring(7));
					return;
				}
				Map<String, String> f = new HashMap<String, String>();
				form(ex.getRequestURI().getRawQuery(), f);
				form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), f);
				String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
				while (name.endsWith("/")) name = name.substring(0, name.length() - 1);
				Reply r = new Reply();
				synchronized (StoreServer.this) {
					try {
						route(name, f, r);
					} catch (RuntimeException e) {
						e.printStackTrace();
						r.fail("500", "Server error: " + e);
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("status_code", r.status);
				o.addProperty("message", r.message);
				o.add("response", r.response);
				o.addProperty("next", r.next);
				for (Map.Entry<String, JsonElement> e : r.extra.entrySet()) o.add(e.getKey(), e.getValue());
				send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) out.write(b, 0, n);
		return out.toByteArray();
	}

	static void form(String s, Map<String, String> f) {
		if (empty(s)) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			try {
				f.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				f.put(k, v);
			}
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	void media(HttpExchange ex, String rel) throws IOException {
		byte[] up;
		synchronized (this) {
			up = uploads.get(rel);
		}
		if (up != null) {
			send(ex, 200, "image/jpeg", up);
			return;
		}
		File file = new File(media, rel);
		boolean inside = file.getCanonicalPath().startsWith(media.getCanonicalPath() + File.separator);
		if (!inside || !file.isFile()) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".mp3") ? "audio/mpeg"
				: rel.endsWith(".mkv") ? "video/x-matroska" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	void route(String name, Map<String, String> f, Reply r) {
		if (name.equals("users/login")) login(f, r);
		else if (name.equals("users/appregistraction")) register(f, r);
		else if (name.equals("users/verify")) verify(f, r);
		else if (name.equals("users/forgotpassword")) forgot(f, r);
		else if (name.equals("users/resendtoken")) resend(f, r);
		else if (name.equals("users/sociallogin")) social(f, r);
		else if (name.equals("users/logout")) logout(f, r);
		else if (name.equals("users/visit")) visit(f, r);
		else if (name.equals("users/updateprofile")) updateProfile(f, r);
		else if (name.equals("users/updatepassword")) updatePassword(f, r);
		else if (name.equals("pages/home")) home(r);
		else if (name.equals("pages/category")) category(f, r);
		else if (name.equals("pages/genre")) genre(f, r);
		else if (name.equals("pages/genres")) genres(r);
		else if (name.equals("pages/freecomics")) freeComics(f, r);
		else if (name.equals("pages/populartags")) popularTags(r);
		else if (name.equals("pages/volume")) volumeDetails(f, r);
		else if (name.equals("volumes/related")) related(f, r);
		else if (name.equals("volumes/search")) volumeSearch(f, r);
		else if (name.equals("comics/search")) comicSearch(f, r);
		else if (name.equals("publishers/list")) publishers(f, r);
		else if (name.equals("publishers/volumes")) publisherVolumes(f, r);
		else if (name.equals("comics/pages")) comicPages(f, r);
		else if (name.equals("comics/version")) comicVersion(f, r);
		else if (name.equals("reviews/post")) postReview(f, r);
		else if (name.equals("reviews/rating")) ratings(f, r);
		else if (name.equals("reviews/list")) reviewList(f, r);
		else if (name.equals("order/addorder")) addOrder(f, r);
		else if (name.equals("order/userpurchases")) purchases(f, r);
		else if (name.equals("order/mycollection")) myCollection(f, r);
		else if (name.equals("order/samplecomics")) sampleComics(r);
		else if (name.equals("coin/usercoins")) userCoins(f, r);
		else if (name.equals("coin/addcoins")) addCoins(f, r);
		else r.fail("404", "Unknown service " + name);
	}

	// ---- users ----

	JsonObject user(Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", a.id);
		o.addProperty("name", or(a.name, ""));
		o.addProperty("email", or(a.email, ""));
		o.addProperty("dob", or(a.dob, ""));
		o.addProperty("coins", String.valueOf(a.coins));
		o.add("image", url(MEDIA, a.image));
		o.addProperty("gender", or(a.gender, ""));
		o.addProperty("mobile", or(a.mobile, ""));
		o.addProperty("total_comic", String.valueOf(ownedComicCount(a.id)));
		return o;
	}

	void openSession(Account a, Reply r) {
		String token = UUID.randomUUID().toString();
		Set<String> s = sessions.get(a.id);
		if (s == null) sessions.put(a.id, s = new HashSet<String>());
		s.add(token);
		r.extra.addProperty("pt_stoken", token);
	}

	void login(Map<String, String> f, Reply r) {
		Account a = byEmail(or(f.get("email"), ""));
		if (a == null || a.password == null || !a.password.equals(f.get("password"))) {
			r.fail("401", "Invalid e-mail or password.");
		} else if (!a.verified) {
			r.fail("422", "Your account is not verified yet. Do you want the verification mail sent again?");
		} else {
			openSession(a, r);
			r.ok("Login successful.", user(a));
		}
	}

	String mailVerification(Account a) {
		String token = UUID.randomUUID().toString();
		verifyTokens.put(token, a.id);
		return "A verification link would be mailed to " + a.email + ": http://comicshop.example" + PREFIX
				+ "users/verify?token=" + token;
	}

	void register(Map<String, String> f, Reply r) {
		String email = or(f.get("email"), "").trim();
		if (email.length() == 0 || empty(f.get("password"))) {
			r.fail("400", "E-mail and password are required.");
		} else if (byEmail(email) != null) {
			r.fail("409", "This e-mail is already registered.");
		} else {
			Account a = new Account();
			a.id = "u" + (nextId++);
			a.email = email;
			a.password = f.get("password");
			a.name = or(f.get("name"), "");
			a.dob = or(f.get("dob"), "");
			a.gender = or(f.get("gender"), "");
			a.mobile = or(f.get("mobile"), "");
			cat.accounts.add(a);
			r.ok("Registration successful. " + mailVerification(a), user(a));
		}
	}

	void verify(Map<String, String> f, Reply r) {
		String id = verifyTokens.remove(or(f.get("token"), ""));
		if (id == null) {
			r.fail("404", "Unknown or used verification link.");
		} else {
			account(id).verified = true;
			r.ok("Your account is verified.", JsonNull.INSTANCE);
		}
	}

	void forgot(Map<String, String> f, Reply r) {
		Account a = byEmail(or(f.get("email"), ""));
		if (a == null) r.fail("404", "No account has this e-mail.");
		else r.ok("A link to reset your password would be mailed to " + a.email + ".", JsonNull.INSTANCE);
	}

	void resend(Map<String, String> f, Reply r) {
		Account a = byEmail(or(f.get("email"), ""));
		if (a == null) r.fail("404", "No account has this e-mail.");
		else if (a.verified) r.fail("409", "This account is already verified.");
		else r.ok(mailVerification(a), JsonNull.INSTANCE);
	}

	void social(Map<String, String> f, Reply r) {
		String type = or(f.get("login_type"), ""), sid = or(f.get("social_id"), "");
		if (type.length() == 0 || sid.length() == 0) {
			r.fail("400", "login_type and social_id are required.");
			return;
		}
		Account a = null;
		for (Account x : cat.accounts) if (type.equals(x.login_type) && sid.equals(x.social_id)) a = x;
		if (a == null) {
			a = new Account();
			a.id = "u" + (nextId++);
			a.login_type = type;
			a.social_id = sid;
			a.email = or(f.get("email"), "");
			a.name = or(f.get("name"), "");
			a.gender = or(f.get("gender"), "");
			a.image = or(f.get("image"), "");
			a.dob = "";
			a.mobile = "";
			a.verified = true;
			cat.accounts.add(a);
		}
		openSession(a, r);
		r.ok("Login successful.", user(a));
	}

	void logout(Map<String, String> f, Reply r) {
		sessions.remove(or(f.get("id"), ""));
		r.ok("Logged out.", JsonNull.INSTANCE);
	}

	void visit(Map<String, String> f, Reply r) {
		String id = or(f.get("userId"), "");
		Integer n = visits.get(id);
		visits.put(id, n == null ? 1 : n + 1);
		r.ok("Visit recorded.", JsonNull.INSTANCE);
	}

	void updateProfile(Map<String, String> f, Reply r) {
		Account a = account(or(f.get("user_id"), ""));
		if (a == null) {
			r.fail("404", "Unknown user.");
			return;
		}
		// A field sent empty keeps its value, as the profile screen shows the old name when none is typed.
		if (!empty(f.get("name"))) a.name = f.get("name");
		if (!empty(f.get("dob"))) a.dob = f.get("dob");
		if (!empty(f.get("gender"))) a.gender = f.get("gender");
		if (!empty(f.get("mobile"))) a.mobile = f.get("mobile");
		String image = or(f.get("image"), "");
		if (image.length() > 0) {
			try {
				byte[] b = Base64.getMimeDecoder().decode(image);
				String rel = "upload/" + a.id + "-" + (nextId++);
				uploads.put(rel, b);
				a.image = rel;
			} catch (IllegalArgumentException e) {
				r.fail("400", "The image could not be read.");
				return;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("name", or(a.name, ""));
		o.addProperty("dob", or(a.dob, ""));
		o.addProperty("mobile", or(a.mobile, ""));
		o.addProperty("gender", or(a.gender, ""));
		o.add("image", url(MEDIA, a.image));
		r.ok("Profile updated.", o);
	}

	void updatePassword(Map<String, String> f, Reply r) {
		Account a = account(or(f.get("user_id"), ""));
		String cur = or(f.get("current_password"), ""), nw = or(f.get("new_password"), ""),
				conf = or(f.get("confirm_password"), "");
		if (a == null) r.fail("404", "Unknown user.");
		else if (a.password == null || !a.password.equals(cur)) r.fail("401", "The current password is wrong.");
		else if (nw.length() == 0) r.fail("400", "The new password is empty.");
		else if (!nw.equals(conf)) r.fail("400", "The new password and its confirmation differ.");
		else {
			a.password = nw;
			r.ok("Your password has been changed.", JsonNull.INSTANCE);
		}
	}

	// ---- catalogue ----

	List<Volume> volumesWhere(String field, String id) {
		List<Volume> l = new ArrayList<Volume>();
		for (Volume v : cat.volumes) {
			String val = field.equals("category") ? v.category : field.equals("genre") ? v.genre : v.publisher;
			if (id.equals(val)) l.add(v);
		}
		return l;
	}

	void home(Reply r) {
		JsonArray rows = new JsonArray();
		JsonArray banners = new JsonArray();
		for (Banner b : cat.banners) {
			JsonObject o = new JsonObject();
			o.add("id", oid(b.volume));
			o.add("image", url(MEDIA, b.image));
			banners.add(o);
		}
		JsonObject top = new JsonObject();
		top.add("children", banners);
		rows.add(top);
		for (Category c : cat.categories) {
			JsonObject o = new JsonObject();
			o.addProperty("id", c.id);
			o.addProperty("name", c.name);
			o.addProperty("type", or(c.type, "0"));
			o.add("children", items(volumesWhere("category", c.id)));
			rows.add(o);
		}
		r.ok("", rows);
	}

	void listing(Map<String, String> f, Reply r, String field, String name) {
		String id = or(f.get("id"), "");
		if (name == null) {
			r.fail("404", "Nothing found.");
			return;
		}
		JsonObject alias = new JsonObject();
		alias.addProperty("id", id);
		alias.addProperty("name", name);
		JsonObject o = new JsonObject();
		o.add("alias", alias);
		o.add("children", items(page(volumesWhere(field, id), f, PAGE, r)));
		r.ok("", o);
	}

	void category(Map<String, String> f, Reply r) {
		Category c = category(or(f.get("id"), ""));
		listing(f, r, "category", c == null ? null : c.name);
	}

	void genre(Map<String, String> f, Reply r) {
		Genre g = genre(or(f.get("id"), ""));
		listing(f, r, "genre", g == null ? null : g.name);
	}

	void genres(Reply r) {
		JsonArray a = new JsonArray();
		for (Genre g : cat.genres) {
			JsonObject alias = new JsonObject();
			alias.addProperty("id", g.id);
			alias.addProperty("name", g.name);
			JsonObject o = new JsonObject();
			o.add("alias", alias);
			o.add("children", items(volumesWhere("genre", g.id)));
			a.add(o);
		}
		r.ok("", a);
	}

	List<Volume> freeVolumes() {
		List<Volume> l = new ArrayList<Volume>();
		for (Volume v : cat.volumes) if (free(v)) l.add(v);
		return l;
	}

	void freeComics(Map<String, String> f, Reply r) {
		r.ok("", items(page(freeVolumes(), f, PAGE, r)));
	}

	void popularTags(Reply r) {
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (Volume v : cat.volumes) {
			for (String t : new HashSet<String>(v.tags)) {
				Integer n = count.get(t);
				count.put(t, n == null ? 1 : n + 1);
			}
		}
		List<String> tags = new ArrayList<String>(count.keySet());
		Collections.sort(tags, new Comparator<String>() {
			public int compare(String a, String b) {
				int d = count.get(b) - count.get(a);
				return d != 0 ? d : a.compareToIgnoreCase(b);
			}
		});
		JsonArray a = new JsonArray();
		for (String t : tags) a.add(t);
		r.ok("", a);
	}

	void volumeDetails(Map<String, String> f, Reply r) {
		Volume v = volume(or(f.get("id"), ""));
		String user = or(f.get("user_id"), "");
		if (v == null) {
			r.fail("404", "This volume is not in the store.");
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", v.id);
		o.addProperty("name", v.name);
		o.addProperty("description", or(v.description, ""));
		o.add("banner", url(MEDIA, v.banner));
		o.add("thumbnail", url(MEDIA, v.thumbnail));
		o.addProperty("price", or(v.price, "0"));
		o.addProperty("rating", rating(reviewsOf(v.id, null)));
		o.addProperty("is_volume_purchased", ownsVolume(user, v.id) ? "1" : "0");
		o.addProperty("points", or(v.points, "0"));
		JsonObject p = new JsonObject();
		p.addProperty("id", v.publisher);
		p.addProperty("name", publisherName(v));
		o.add("publisher", p);
		o.addProperty("special_price", or(v.special_price, "-1"));
		JsonArray tags = new JsonArray();
		for (String t : v.tags) tags.add(t);
		o.add("tags", tags);
		o.add("video", url(MEDIA, v.video));
		o.addProperty("language", or(v.language, "English"));
		o.addProperty("genre", genreName(v));
		Category c = category(or(v.category, ""));
		o.addProperty("category", c == null ? "" : c.name);
		JsonArray children = new JsonArray();
		for (Comic cm : v.comics) {
			JsonObject k = new JsonObject();
			k.addProperty("id", cm.id);
			k.addProperty("name", cm.name);
			k.addProperty("description", or(cm.description, ""));
			k.add("image", url(MEDIA, cm.image));
			k.addProperty("rating", rating(reviewsOf(v.id, cm.id)));
			k.addProperty("points", "0");
			k.addProperty("price", or(cm.price, "0"));
			k.addProperty("special_price", or(cm.special_price, "-1"));
			k.addProperty("no_of_pages", String.valueOf(cm.pages.size()));
			k.addProperty("genre", genreName(v));
			k.addProperty("is_comic_purchased", ownsComic(user, v.id, cm.id) ? "1" : "0");
			JsonArray ktags = new JsonArray();
			for (String t : cm.tags) ktags.add(t);
			k.add("tags", ktags);
			children.add(k);
		}
		o.add("children", children);
		JsonObject prev = new JsonObject();
		prev.addProperty("imagePath", MEDIA);
		JsonArray imgs = new JsonArray();
		for (String s : v.preview) imgs.add(s);
		prev.add("images", imgs);
		o.add("preview_images", prev);
		r.ok("", o);
	}

	void related(Map<String, String> f, Reply r) {
		String id = or(f.get("id"), "");
		String pub = f.containsKey("publisher_id") ? f.get("publisher_id") : or(f.get("public_id"), "");
		List<Volume> l = new ArrayList<Volume>();
		for (Volume v : volumesWhere("publisher", pub)) if (!v.id.equals(id)) l.add(v);
		JsonObject group = new JsonObject();
		group.add("children", items(page(l, f, RELATED_PAGE, r)));
		JsonArray a = new JsonArray();
		a.add(group);
		r.ok("", a);
	}

	static boolean matches(String q, String name, List<String> tags) {
		if (name != null && name.toLowerCase(Locale.ROOT).contains(q)) return true;
		for (String t : tags) if (t.toLowerCase(Locale.ROOT).contains(q)) return true;
		return false;
	}

	void volumeSearch(Map<String, String> f, Reply r) {
		String q = or(f.get("q"), "").trim().toLowerCase(Locale.ROOT);
		List<Volume> l = new ArrayList<Volume>();
		if (q.length() > 0) for (Volume v : cat.volumes) if (matches(q, v.name, v.tags)) l.add(v);
		r.ok("", items(page(l, f, PAGE, r)));
	}

	void comicSearch(Map<String, String> f, Reply r) {
		String q = or(f.get("q"), "").trim().toLowerCase(Locale.ROOT);
		// One result per comic name, listing every volume that holds a comic of that name.
		Map<String, JsonObject> byName = new LinkedHashMap<String, JsonObject>();
		if (q.length() > 0) {
			for (Volume v : cat.volumes) {
				for (Comic c : v.comics) {
					List<String> tags = new ArrayList<String>(c.tags);
					tags.addAll(v.tags);
					if (!matches(q, c.name, tags)) continue;
					String key = c.name.toLowerCase(Locale.ROOT);
					JsonObject o = byName.get(key);
					if (o == null) {
						o = new JsonObject();
						o.addProperty("name", c.name);
						o.add("image", url(MEDIA, c.image));
						o.addProperty("price", or(c.price, "0"));
						o.addProperty("special_price", or(c.special_price, "-1"));
						o.addProperty("publisher", publisherName(v));
						o.add("volumes", new JsonObject());
						byName.put(key, o);
					}
					o.getAsJsonObject("volumes").addProperty(v.id, v.name);
				}
			}
		}
		JsonArray a = new JsonArray();
		for (JsonObject o : page(new ArrayList<JsonObject>(byName.values()), f, PAGE, r)) a.add(o);
		r.ok("", a);
	}

	void publishers(Map<String, String> f, Reply r) {
		JsonArray a = new JsonArray();
		for (Publisher p : page(cat.publishers, f, PAGE, r)) {
			JsonObject o = new JsonObject();
			o.add("_id", oid(p.id));
			o.addProperty("name", p.name);
			o.add("image", url(MEDIA, p.image));
			a.add(o);
		}
		r.ok("", a);
	}

	void publisherVolumes(Map<String, String> f, Reply r) {
		Publisher p = publisher(or(f.get("id"), ""));
		if (p == null) {
			r.fail("404", "This publisher is not in the store.");
			return;
		}
		JsonObject alias = new JsonObject();
		alias.addProperty("name", p.name);
		alias.add("banner", url(MEDIA, p.banner));
		alias.add("video", url(MEDIA, p.video));
		alias.addProperty("about", or(p.about, ""));
		JsonObject o = new JsonObject();
		o.add("alias", alias);
		o.add("children", items(page(volumesWhere("publisher", p.id), f, PAGE, r)));
		r.ok("", o);
	}

	// ---- reading ----

	void comicPages(Map<String, String> f, Reply r) {
		Volume v = volume(or(f.get("volume_id"), ""));
		Comic c = comic(v, or(f.get("id"), ""));
		if (c == null) {
			r.fail("404", "This comic is not in the store.");
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("comic_id", c.id);
		o.addProperty("volume_id", v.id);
		o.addProperty("comic_version", or(c.version, "1"));
		JsonArray pages = new JsonArray();
		for (Page p : c.pages) {
			JsonObject po = new JsonObject();
			po.addProperty("id", p.id);
			po.add("image", url(MEDIA, p.image));
			po.addProperty("image_width", p.width);
			po.addProperty("image_height", p.height);
			po.addProperty("frame_count", String.valueOf(p.frames.size()));
			po.addProperty("soundpath", SOUNDS);
			po.addProperty("page_sound", or(p.sound, ""));
			JsonArray frames = new JsonArray();
			for (Frame fr : p.frames) {
				JsonObject fo = new JsonObject();
				fo.addProperty("x", fr.x);
				fo.addProperty("y", fr.y);
				fo.addProperty("width", fr.width);
				fo.addProperty("height", fr.height);
				fo.addProperty("sound", or(fr.sound, ""));
				frames.add(fo);
			}
			po.add("frames", frames);
			pages.add(po);
		}
		o.add("pages", pages);
		r.ok("", o);
	}

	void comicVersion(Map<String, String> f, Reply r) {
		String id = or(f.get("comic_id"), "");
		for (Volume v : cat.volumes) {
			Comic c = comic(v, id);
			if (c != null) {
				JsonObject o = new JsonObject();
				o.addProperty("comic_version", or(c.version, "1"));
				r.ok("", o);
				return;
			}
		}
		r.fail("404", "This comic is not in the store.");
	}

	// ---- reviews ----

	void postReview(Map<String, String> f, Reply r) {
		Account a = account(or(f.get("user_id"), ""));
		Volume v = volume(or(f.get("volume_id"), ""));
		Comic c = comic(v, or(f.get("comic_id"), ""));
		float rating;
		try {
			rating = Float.parseFloat(or(f.get("rating"), ""));
		} catch (NumberFormatException e) {
			rating = -1;
		}
		if (a == null) r.fail("401", "Please log in to review.");
		else if (c == null) r.fail("404", "This comic is not in the store.");
		else if (rating < 0 || rating > 5) r.fail("400", "The rating must be 0 to 5.");
		else if (!reviewsOfUser(a.id, c.id).isEmpty()) r.fail("409", "You have already reviewed this comic.");
		else {
			Review rv = new Review();
			rv.user = a.id;
			rv.volume = v.id;
			rv.comic = c.id;
			rv.rating = num(rating);
			rv.title = or(f.get("title"), "");
			rv.comment = or(f.get("comment"), "");
			cat.reviews.add(rv);
			r.ok("Thank you for your review.", JsonNull.INSTANCE);
		}
	}

	List<Review> reviewsOfUser(String user, String comic) {
		List<Review> l = new ArrayList<Review>();
		for (Review rv : cat.reviews) if (rv.user.equals(user) && rv.comic.equals(comic)) l.add(rv);
		return l;
	}

	void ratings(Map<String, String> f, Reply r) {
		String id = or(f.get("volume_id"), "");
		if (volume(id) == null) {
			r.fail("404", "This volume is not in the store.");
			return;
		}
		List<Review> l = reviewsOf(id, null);
		int[] stars = new int[6];
		for (Review rv : l) stars[Math.max(1, Math.round(Float.parseFloat(rv.rating)))]++;
		JsonObject vol = new JsonObject();
		vol.addProperty("rating", rating(l));
		vol.addProperty("userCount", String.valueOf(l.size()));
		JsonArray stat = new JsonArray();
		for (int s = 5; s >= 1; s--) {
			JsonObject o = new JsonObject();
			o.addProperty("_id", String.valueOf(s));
			o.addProperty("count", String.valueOf(stars[s]));
			stat.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("volume", vol);
		o.add("rating_stat", stat);
		r.ok("", o);
	}

	void reviewList(Map<String, String> f, Reply r) {
		Volume v = volume(or(f.get("volume_id"), ""));
		if (v == null) {
			r.fail("404", "This volume is not in the store.");
			return;
		}
		List<Review> l = reviewsOf(v.id, null);
		Collections.reverse(l);
		JsonArray a = new JsonArray();
		for (Review rv : page(l, f, PAGE, r)) {
			JsonObject o = new JsonObject();
			o.addProperty("title", rv.title);
			o.addProperty("comment", rv.comment);
			o.addProperty("rating", rv.rating);
			JsonObject u = new JsonObject();
			Account acc = account(rv.user);
			u.addProperty("name", acc == null ? or(rv.name, "") : acc.name);
			o.add("user", u);
			JsonObject cm = new JsonObject();
			Comic c = comic(v, rv.comic);
			cm.addProperty("name", c == null ? "" : c.name);
			o.add("comic", cm);
			a.add(o);
		}
		r.ok("", a);
	}

	// ---- orders and coins ----

	void addOrder(Map<String, String> f, Reply r) {
		Account a = account(or(f.get("user_id"), ""));
		Volume v = volume(or(f.get("volume_id"), ""));
		String comicId = or(f.get("comic_id"), "");
		Comic c = comic(v, comicId);
		String through = or(f.get("payment_through"), "");
		if (a == null) {
			r.fail("401", "Please log in to buy.");
			return;
		}
		if (v == null || (comicId.length() > 0 && c == null)) {
			r.fail("404", "This item is not in the store.");
			return;
		}
		if (comicId.length() == 0 ? ownsVolume(a.id, v.id) : ownsComic(a.id, v.id, comicId)) {
			r.fail("409", "You already own this.");
			return;
		}
		float price = c == null ? priceOf(v.price, v.special_price) : priceOf(c.price, c.special_price);
		int cost = 0;
		if (price > 0) {
			if (through.equals("coins")) {
				cost = (int) (price * 4);
				if (a.coins < cost) {
					r.fail("402", "You need " + cost + " coins but have " + a.coins + ".");
					return;
				}
			} else if (empty(f.get("payment_code"))) {
				r.fail("402", "This item is not free: pay with coins.");
				return;
			} else if (!paid(f.get("payment_code"), r)) {
				return;
			}
		}
		a.coins -= cost;
		Order o = new Order();
		o.id = "ORD" + (nextId++);
		o.user = a.id;
		o.volume = v.id;
		o.comic = comicId;
		o.total = num(price);
		o.coins = cost;
		o.date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
		o.status = "Success";
		cat.orders.add(o);
		JsonObject res = new JsonObject();
		res.addProperty("order_id", o.id);
		res.addProperty("remaining_coins", String.valueOf(a.coins));
		r.ok("Your order has been placed.", res);
	}

	JsonObject comicItem(Comic c) {
		JsonObject o = new JsonObject();
		o.addProperty("comics_id", c.id);
		o.addProperty("name", c.name);
		o.add("image", url(MEDIA, c.image));
		o.addProperty("price", or(c.price, "0"));
		return o;
	}

	void purchases(Map<String, String> f, Reply r) {
		Account a = account(or(f.get("user_id"), ""));
		if (a == null) {
			r.fail("401", "Please log in to see your purchases.");
			r.response = new JsonArray();
			return;
		}
		List<Order> l = new ArrayList<Order>();
		for (Order o : cat.orders) if (o.user.equals(a.id)) l.add(o);
		Collections.reverse(l);
		JsonArray arr = new JsonArray();
		for (Order o : page(l, f, PAGE, r)) {
			Volume v = volume(o.volume);
			JsonObject j = new JsonObject();
			j.addProperty("order_id", o.id);
			j.addProperty("volume_name", v == null ? "" : v.name);
			j.addProperty("status", or(o.status, "Success"));
			j.addProperty("publisher_name", v == null ? "" : publisherName(v));
			j.addProperty("volume_id", o.volume);
			j.addProperty("total", or(o.total, "0"));
			j.addProperty("date_added", or(o.date, ""));
			j.add("thumbnail", v == null ? JsonNull.INSTANCE : url(MEDIA, v.thumbnail));
			j.addProperty("coins", String.valueOf(o.coins));
			j.addProperty("purchased", empty(o.comic) ? "volume" : "comics");
			JsonArray comics = new JsonArray();
			Comic c = comic(v, or(o.comic, ""));
			if (c != null) comics.add(comicItem(c));
			j.add("comics", comics);
			arr.add(j);
		}
		r.ok("", arr);
	}

	JsonObject collectionItem(Volume v, String user) {
		JsonObject o = new JsonObject();
		o.addProperty("volume_id", v.id);
		o.addProperty("volume_name", v.name);
		o.addProperty("publisher_id", v.publisher);
		o.add("thumbnail", url(MEDIA, v.thumbnail));
		o.add("banner", url(MEDIA, v.banner));
		JsonArray comics = new JsonArray();
		for (Comic c : v.comics) if (user == null || ownsComic(user, v.id, c.id)) comics.add(comicItem(c));
		o.add("comics", comics);
		return o;
	}

	void myCollection(Map<String, String> f, Reply r) {
		Account a = account(or(f.get("user_id"), ""));
		if (a == null) {
			r.fail("401", "Please log in to see your collection.");
			return;
		}
		JsonArray arr = new JsonArray();
		for (Volume v : cat.volumes) {
			JsonObject o = collectionItem(v, a.id);
			if (ownsVolume(a.id, v.id) || o.getAsJsonArray("comics").size() > 0) arr.add(o);
		}
		r.ok("", arr);
	}

	void sampleComics(Reply r) {
		JsonArray arr = new JsonArray();
		for (Volume v : freeVolumes()) arr.add(collectionItem(v, null));
		r.ok("", arr);
	}

	void userCoins(Map<String, String> f, Reply r) {
		Account a = account(or(f.get("user_id"), ""));
		if (a == null) {
			r.fail("401", "Unknown user.");
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("user_coins", String.valueOf(a.coins));
		r.ok("", o);
	}

	/** Takes a code of the billing stand-in's form ("PAY" and a number) as proof of payment, once. */
	boolean paid(String code, Reply r) {
		if (!code.matches("PAY[1-9][0-9]*")) r.fail("402", "This payment code is not valid.");
		else if (!paymentCodes.add(code)) r.fail("402", "This payment code was already used.");
		else return true;
		return false;
	}

	void addCoins(Map<String, String> f, Reply r) {
		Account a = account(or(f.get("user_id"), ""));
		int n;
		try {
			n = Integer.parseInt(or(f.get("coins"), "").trim());
		} catch (NumberFormatException e) {
			n = 0;
		}
		if (a == null) r.fail("401", "Unknown user.");
		else if (n <= 0) r.fail("400", "The number of coins must be positive.");
		else if (empty(f.get("payment_code"))) r.fail("402", "No payment was made.");
		else if (paid(f.get("payment_code"), r)) {
			a.coins += n;
			JsonObject o = new JsonObject();
			o.addProperty("user_coins", String.valueOf(a.coins));
			r.ok(n + " coins were added to your account.", o);
		}
	}
}
