package bookshopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import bookshopstub.Store.Book;
import bookshopstub.Store.LibBook;
import bookshopstub.Store.Review;
import bookshopstub.Store.Session;
import bookshopstub.Store.Shelf;
import bookshopstub.Store.User;

/**
 * The work behind every "index.php?route=..." the app calls. Sign-in, the remote config and the
 * catalogue search are open; the rest answers error 0 without a signed-in session.
 */
class Routes {
    static final String COOKIE = "PHPSESSID";
    private static final int REVIEW_PAGE_SIZE = 20;
    private static final Set<String> USER_ROUTES = new HashSet<>(Arrays.asList(
            "mobile/account", "mobile/cart/getCartCount",
            "product/mylib/ws_libproducts", "product/mylib/ws_libproduct", "product/mylib/ws_product",
            "product/mylib/ws_add_libproduct_from_product", "product/mylib/ws_add_libproduct",
            "product/mylib/ws_edit_libproduct", "product/mylib/ws_remove_libproduct",
            "product/mylib/ws_rate_product", "product/mylib/ws_readlist_types", "product/mylib/ws_add_readlist",
            "product/mylib/ws_edit_libproduct_shelves", "product/mylib/ws_shelves", "product/mylib/ws_add_shelf",
            "product/mylib/ws_edit_shelf", "product/mylib/ws_delete_shelf", "product/mylib/ws_delete_shelf_bulk",
            "product/mylib/ws_products", "product/mylib/ws_reviews", "product/mylib/ws_add_review",
            "product/mylib/ws_rate_review", "product/mylib/ws_excel", "product/mylib/ws_add_app_feedback"));

    private final Store store;
    private final Outbox outbox;
    private final BookshopServer server;
    private final SecureRandom random = new SecureRandom();
    private final Collator collator = Collator.getInstance(Store.TR);

    Routes(Store store, Outbox outbox, BookshopServer server) {
        this.store = store;
        this.outbox = outbox;
        this.server = server;
    }

    /**
     * Null for a route that does not exist.
     */
    Reply handle(String route, Request req) throws IOException {
        switch (route) {
            case "mobile/login": return login(req);
            case "mobile/otp/send_sms": return sendSms(req);
            case "mobile/otp/code": return otpCode(req);
            case "account/register/ws_register": return register(req);
            case "account/forgotten/ws_forgotten": return forgotten(req);
            case "account/logout/ws_logout": return logout(req);
            case "mobile/config/getRemoteConfig": return remoteConfig();
            case "mobile/product/getProductList": return products(req, false);
            default: break;
        }
        if (!USER_ROUTES.contains(route)) return null;
        Session session = session(req);
        User user = session == null ? null : session.user;
        if (user == null) return Reply.notSignedIn();
        switch (route) {
            case "mobile/account": return Reply.ok("", userJson(user));
            case "mobile/cart/getCartCount": return cartCount(user);
            case "product/mylib/ws_libproducts": return libProducts(user, req);
            case "product/mylib/ws_libproduct": return libProduct(user, req);
            case "product/mylib/ws_product": return product(req);
            case "product/mylib/ws_add_libproduct_from_product": return addFromProduct(user, req);
            case "product/mylib/ws_add_libproduct": return addLibProduct(user, req);
            case "product/mylib/ws_edit_libproduct": return editLibProduct(user, req);
            case "product/mylib/ws_remove_libproduct": return removeLibProduct(user, req);
            case "product/mylib/ws_rate_product": return rateProduct(user, req);
            case "product/mylib/ws_readlist_types": return Reply.ok("", store.readListTypes);
            case "product/mylib/ws_add_readlist": return addReadList(user, req);
            case "product/mylib/ws_edit_libproduct_shelves": return editLibProductShelves(user, req);
            case "product/mylib/ws_shelves": return Reply.ok("", shelvesData(user));
            case "product/mylib/ws_add_shelf": return addShelf(user, req);
            case "product/mylib/ws_edit_shelf": return editShelf(user, req);
            case "product/mylib/ws_delete_shelf": return deleteShelf(user, req);
            case "product/mylib/ws_delete_shelf_bulk": return deleteShelves(user, req);
            case "product/mylib/ws_products": return products(req, true);
            case "product/mylib/ws_reviews": return reviews(req);
            case "product/mylib/ws_add_review": return addReview(user, req);
            case "product/mylib/ws_rate_review": return rateReview(user, req);
            case "product/mylib/ws_excel": return excel(user);
            case "product/mylib/ws_add_app_feedback": return feedback(user, req);
            default: return null;
        }
    }

    // ===== Sign-in =====

    private Reply login(Request req) throws IOException {
        String email = req.get("email", "").trim();
        String password = req.get("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            return Reply.fail("Lütfen e-posta adresinizi ve şifrenizi yazın.");
        }
        User user = store.user(email);
        if (user == null || !user.password.equals(password)) {
            return Reply.fail("E-posta adresiniz veya şifreniz hatalı.");
        }
        Session session = newSession(req);
        String cookie = cookie(session);
        // The app's automatic sign-in sends sms=0 and skips the SMS step.
        if ("0".equals(req.get("sms"))) {
            session.user = user;
            return Reply.ok("Giriş başarılı. Hoş geldiniz, " + user.firstname + "!", userJson(user)).withCookie(cookie);
        }
        session.pending = user;
        if (user.phone.isEmpty()) {
            return Reply.fail(Reply.PHONE_NEEDED,
                    "Hesabınızın güvenliği için cep telefonu numaranızı eklemeniz gerekiyor.", null).withCookie(cookie);
        }
        sendCode(session, user.phone);
        return Reply.fail(Reply.SMS_CODE_NEEDED, "Cep telefonunuza gönderilen doğrulama kodunu girin.",
                otpJson(mask(user.phone))).withCookie(cookie);
    }

    /**
     * POST with phone_number stores a new number for the waiting sign-in and sends it a code; the
     * GET form (the app's "resend") sends a new code to the number already known.
     */
    private Reply sendSms(Request req) throws IOException {
        Session session = session(req);
        if (session == null || session.pending == null) {
            return Reply.fail("Doğrulama oturumu bulunamadı. Lütfen yeniden giriş yapın.");
        }
        String phoneNumber = req.get("phone_number");
        if ("POST".equals(req.method) && phoneNumber != null) {
            String phone = phoneNumber.replaceAll("[\\s()\\-]", "");
            if (!phone.matches("\\+905\\d{9}")) {
                return Reply.fail("Lütfen geçerli bir cep telefonu numarası girin: +90 5XX XXX XX XX");
            }
            for (User other : store.users.values()) {
                if (other != session.pending && phone.equals(other.phone)) {
                    return Reply.fail("Bu telefon numarası başka bir hesapta kayıtlı.");
                }
            }
            session.pendingPhone = phone;
            sendCode(session, phone);
            return Reply.ok("Doğrulama kodu " + phone + " numarasına gönderildi.", otpJson(phone));
        }
        String phone = session.pendingPhone != null ? session.pendingPhone : session.pending.phone;
        if (phone.isEmpty()) {
            return Reply.fail("Kod gönderilecek bir telefon numarası yok. Lütfen telefon numaranızı girin.");
        }
        sendCode(session, phone);
        return Reply.ok("Yeni doğrulama kodunuz gönderildi.",
                otpJson(session.pendingPhone != null ? phone : mask(phone)));
    }

    private Reply otpCode(Request req) {
        Session session = session(req);
        if (session == null || session.pending == null || session.code == null) {
            return Reply.fail("Doğrulama oturumu bulunamadı. Lütfen yeniden giriş yapın.");
        }
        String code = req.get("code", "").trim();
        if (code.isEmpty()) {
            return Reply.fail("Lütfen doğrulama kodunu girin.");
        }
        if (System.currentTimeMillis() > session.codeExpires) {
            return Reply.fail("Doğrulama kodunun süresi doldu. Lütfen yeni kod isteyin.");
        }
        if (!code.equals(session.code)) {
            return Reply.fail("Doğrulama kodu hatalı. Lütfen kontrol edip yeniden deneyin.");
        }
        User user = session.pending;
        if (session.pendingPhone != null) user.phone = session.pendingPhone;
        session.user = user;
        session.pending = null;
        session.pendingPhone = null;
        session.code = null;
        return Reply.ok("Giriş başarılı. Hoş geldiniz, " + user.firstname + "!", userJson(user));
    }

    private Reply register(Request req) {
        String email = req.get("email", "").trim();
        String password = req.get("password", "");
        String firstname = req.get("firstname", "").trim();
        String lastname = req.get("lastname", "").trim();
        if (email.isEmpty() || password.isEmpty() || firstname.isEmpty() || lastname.isEmpty()) {
            return Reply.fail("Lütfen tüm alanları doldurun.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.fail("Lütfen geçerli bir e-posta adresi girin.");
        }
        if (password.length() < 4) {
            return Reply.fail("Şifreniz en az 4 karakter olmalıdır.");
        }
        if (store.user(email) != null) {
            return Reply.fail("Bu e-posta adresiyle kayıtlı bir hesap zaten var.");
        }
        User user = new User();
        user.email = email;
        user.password = password;
        user.firstname = firstname;
        user.lastname = lastname;
        store.users.put(Store.key(email), user);
        Session session = newSession(req);
        session.user = user;
        return Reply.ok("Kaydınız tamamlandı. Hoş geldiniz, " + firstname + "!", userJson(user)).withCookie(cookie(session));
    }

    private Reply forgotten(Request req) throws IOException {
        String email = req.get("email", "").trim();
        if (email.isEmpty()) {
            return Reply.fail("Lütfen e-posta adresinizi yazın.");
        }
        User user = store.user(email);
        if (user == null) {
            return Reply.fail("Bu e-posta adresiyle kayıtlı bir hesap bulunamadı.");
        }
        outbox.append("mail.txt", "Kime: " + user.email + "\nKonu: Şifre sıfırlama\n\nMerhaba " + user.firstname
                + ",\nŞifrenizi sıfırlamak için bu bağlantıyı açın: https://www.bookshop.example/sifre-sifirla?token="
                + token(16));
        return Reply.ok("Şifrenizi yenilemeniz için gereken bağlantı e-posta adresinize gönderildi.");
    }

    private Reply logout(Request req) {
        String id = req.cookies.get(COOKIE);
        if (id != null) store.sessions.remove(id);
        return Reply.ok("Çıkış yaptınız.").withCookie(COOKIE + "=deleted; Max-Age=0; Path=/");
    }

    private Reply remoteConfig() {
        JsonObject data = new JsonObject();
        data.addProperty("is_enabled", store.forceUpdate);
        data.addProperty("store_url", store.storeUrl);
        data.addProperty("message", store.forceUpdateMessage);
        return Reply.ok("", data);
    }

    private Reply cartCount(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("count", user.cartCount);
        return Reply.ok("", data);
    }

    private Session session(Request req) {
        String id = req.cookies.get(COOKIE);
        return id == null ? null : store.sessions.get(id);
    }

    /**
     * A sign-in always starts a new session; the one the request came with ends.
     */
    private Session newSession(Request req) {
        String old = req.cookies.get(COOKIE);
        if (old != null) store.sessions.remove(old);
        Session session = new Session();
        session.id = token(16);
        store.sessions.put(session.id, session);
        return session;
    }

    private static String cookie(Session session) {
        return COOKIE + "=" + session.id + "; Max-Age=2592000; Path=/; HttpOnly";
    }

    private void sendCode(Session session, String phone) throws IOException {
        session.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        session.codeExpires = System.currentTimeMillis() + store.otpSeconds * 1000L;
        String text = "Kitaplık uygulamasına giriş için doğrulama kodunuz: " + session.code;
        System.out.println("[SMS] " + phone + ": " + text);
        outbox.append("sms.txt", "Alıcı: " + phone + "\n" + text);
        server.smsSent(session.code);
    }

    private JsonObject otpJson(String phone) {
        JsonObject otp = new JsonObject();
        otp.addProperty("phone_number", phone);
        otp.addProperty("remaining_seconds", store.otpSeconds);
        JsonObject data = new JsonObject();
        data.add("otp", otp);
        return data;
    }

    private static String mask(String phone) {
        return "*******" + phone.substring(Math.max(0, phone.length() - 4));
    }

    private String token(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    // ===== Catalogue =====

    /**
     * getProductList pages from 0; ws_products (asked with page 0 by the barcode search) treats 0
     * and 1 both as the first page.
     */
    private Reply products(Request req, boolean barcodeRoute) {
        int limit = clamp(req.getInt("limit", 20), 1, 100);
        int page = req.getInt("page", 0);
        int offset = (barcodeRoute ? Math.max(0, page - 1) : Math.max(0, page)) * limit;
        List<Book> found = new ArrayList<>();
        String barcode = req.get("filter_barcode", "").replaceAll("\\D", "");
        if (req.get("filter_barcode") != null) {
            for (Book book : store.books.values()) {
                if (book.barcode.equals(barcode)) found.add(book);
            }
        } else {
            List<String> words = words(req.get("filter_name", ""));
            for (Book book : store.books.values()) {
                String text = Store.fold(book.name) + "\n" + Store.fold(book.author) + "\n" + Store.fold(book.publisher);
                if (containsAll(text, words)) found.add(book);
            }
        }
        sortBooks(found, req.get("sort", "purchased"), req.get("order", "DESC"));
        JsonArray products = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            products.add(productJson(found.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("products", products);
        return Reply.ok(products.size() == 0 ? "Aradığınız kriterlere uygun kitap bulunamadı." : "", data);
    }

    private void sortBooks(List<Book> list, String sort, String order) {
        Comparator<Book> comparator;
        switch (sort) {
            case "name":
                comparator = (a, b) -> collator.compare(a.name, b.name);
                break;
            case "author":
            case "manufacturer":
                comparator = (a, b) -> collator.compare(a.author, b.author);
                break;
            case "publisher":
                comparator = (a, b) -> collator.compare(a.publisher, b.publisher);
                break;
            case "publish_year":
            case "date_added":
                comparator = Comparator.comparingInt(book -> number(book.publishYear));
                break;
            case "page_count":
                comparator = Comparator.comparingInt(book -> number(book.pageCount));
                break;
            case "review_count":
                comparator = Comparator.comparingInt(book -> store.reviewCount(book.id));
                break;
            default:
                comparator = Comparator.comparingInt(book -> book.sales);
        }
        if (!"ASC".equalsIgnoreCase(order)) comparator = comparator.reversed();
        Collections.sort(list, comparator.thenComparing((a, b) -> collator.compare(a.name, b.name)));
    }

    private Reply product(Request req) {
        Book book = store.books.get(req.get("product_id", ""));
        if (book == null) return Reply.fail("Ürün bulunamadı.");
        return Reply.ok("", productJson(book));
    }

    // ===== Library =====

    private Reply libProducts(User user, Request req) {
        List<String> nameWords = words(req.get("filter_name", ""));
        List<String> noteWords = words(req.get("filter_note", ""));
        int shelfId = -1;
        try {
            String shelfParam = req.get("filter_shelf_id", "").trim();
            if (!shelfParam.isEmpty()) shelfId = Integer.parseInt(shelfParam);
        } catch (NumberFormatException e) {
            shelfId = -1;
        }
        Shelf shelf = shelfId > 0 ? store.shelf(user, shelfId) : null;
        List<LibBook> found = new ArrayList<>();
        for (LibBook book : user.library.values()) {
            if (!containsAll(Store.fold(book.name), nameWords)) continue;
            if (!containsAll(Store.fold(book.note), noteWords)) continue;
            if (shelfId == 0 && !store.isUnshelved(user, book.id)) continue;
            if (shelfId > 0 && (shelf == null || !shelf.libIds.contains(book.id))) continue;
            found.add(book);
        }
        String sort = req.get("sort", "date_added");
        String defaultOrder = sort.equals("name") || sort.equals("manufacturer") || sort.equals("publisher") ? "ASC" : "DESC";
        sortLibrary(found, sort, req.get("order", defaultOrder));

        int limit = clamp(req.getInt("limit", 20), 1, 100);
        int offset = (Math.max(1, req.getInt("page", 1)) - 1) * limit;
        JsonArray libProducts = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            libProducts.add(libJson(user, found.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("libproducts", libProducts);
        data.add("sort_types", store.sortTypes);
        data.add("shelves", shelvesData(user).get("shelves"));
        return Reply.ok("", data);
    }

    private void sortLibrary(List<LibBook> list, String sort, String order) {
        Comparator<LibBook> comparator;
        switch (sort) {
            case "name":
                comparator = (a, b) -> collator.compare(a.name, b.name);
                break;
            case "author":
            case "manufacturer":
                comparator = (a, b) -> collator.compare(a.manufacturer, b.manufacturer);
                break;
            case "publisher":
                comparator = (a, b) -> collator.compare(a.publisher, b.publisher);
                break;
            case "rating":
                comparator = Comparator.comparingInt(book -> number(book.rating));
                break;
            case "publish_year":
                comparator = Comparator.comparingInt(book -> number(book.publishYear));
                break;
            default:
                comparator = Comparator.<LibBook>comparingLong(book -> book.dateAdded).thenComparingInt(book -> number(book.id));
        }
        if (!"ASC".equalsIgnoreCase(order)) comparator = comparator.reversed();
        Collections.sort(list, comparator.thenComparing((a, b) -> collator.compare(a.name, b.name)));
    }

    private Reply libProduct(User user, Request req) {
        LibBook book = user.library.get(req.get("libproduct_id", ""));
        if (book == null) return Reply.fail("Kitap kütüphanenizde bulunamadı.");
        return Reply.ok("", libJson(user, book));
    }

    private Reply addFromProduct(User user, Request req) {
        Book book = store.books.get(req.get("product_id", ""));
        if (book == null) return Reply.fail("Ürün bulunamadı.");
        for (LibBook owned : user.library.values()) {
            if (owned.productId.equals(book.id)) {
                return Reply.fail("\"" + book.name + "\" zaten kütüphanenizde bulunuyor.");
            }
        }
        LibBook libBook = store.fromBook(book);
        libBook.id = String.valueOf(store.nextLibId++);
        libBook.dateAdded = System.currentTimeMillis();
        user.library.put(libBook.id, libBook);
        return Reply.ok("\"" + book.name + "\" kütüphanenize eklendi.", libJson(user, libBook));
    }

    private Reply addLibProduct(User user, Request req) {
        String error = checkBookFields(req);
        if (error != null) return Reply.fail(error);
        LibBook book = new LibBook();
        book.id = String.valueOf(store.nextLibId++);
        book.productId = "0";
        book.name = book.manufacturer = book.publisher = book.language = book.pageCount = book.publishYear = book.description = "";
        setBookFields(book, req);
        setImage(book, req);
        book.dateAdded = System.currentTimeMillis();
        user.library.put(book.id, book);
        return Reply.ok("\"" + book.name + "\" kütüphanenize eklendi.", libJson(user, book));
    }

    private Reply editLibProduct(User user, Request req) {
        LibBook book = user.library.get(req.get("libproduct_id", ""));
        if (book == null) return Reply.fail("Kitap kütüphanenizde bulunamadı.");
        String error = checkBookFields(req);
        if (error != null) return Reply.fail(error);
        setBookFields(book, req);
        setImage(book, req);
        return Reply.ok("Kitap bilgileri güncellendi.", libJson(user, book));
    }

    private static String checkBookFields(Request req) {
        String name = req.get("name", "").trim();
        if (name.isEmpty()) return "Lütfen kitabın adını yazın.";
        if (name.length() > 255) return "Kitabın adı en fazla 255 karakter olabilir.";
        String pages = req.get("page_count", "").trim();
        if (!pages.isEmpty() && !pages.matches("\\d{1,5}")) return "Sayfa sayısı yalnızca rakamlardan oluşmalıdır.";
        String year = req.get("publish_year", "").trim();
        if (!year.isEmpty() && !year.matches("\\d{1,4}")) return "Basım yılı geçerli bir yıl olmalıdır.";
        return null;
    }

    private static void setBookFields(LibBook book, Request req) {
        if (req.get("name") != null) book.name = req.get("name").trim();
        if (req.get("manufacturer") != null) book.manufacturer = req.get("manufacturer").trim();
        if (req.get("publisher") != null) book.publisher = req.get("publisher").trim();
        if (req.get("language") != null) book.language = req.get("language").trim();
        if (req.get("page_count") != null) book.pageCount = req.get("page_count").trim();
        if (req.get("publish_year") != null) book.publishYear = req.get("publish_year").trim();
        if (req.get("description") != null) book.description = req.get("description").trim();
        if (req.get("note") != null) book.note = req.get("note").trim();
    }

    private void setImage(LibBook book, Request req) {
        Request.Upload upload = req.files.get("image");
        if (upload == null || upload.data.length == 0) return;
        Store.Image image = new Store.Image();
        image.data = upload.data;
        image.contentType = upload.contentType;
        String key = "u" + store.nextUploadId++;
        store.uploads.put(key, image);
        book.image = key;
    }

    private Reply removeLibProduct(User user, Request req) {
        LibBook book = user.library.remove(req.get("libproduct_id", ""));
        if (book == null) return Reply.fail("Kitap kütüphanenizde bulunamadı.");
        for (Shelf shelf : user.shelves) {
            shelf.libIds.remove(book.id);
        }
        return Reply.ok("\"" + book.name + "\" kütüphanenizden çıkarıldı.");
    }

    private Reply rateProduct(User user, Request req) {
        LibBook book = user.library.get(req.get("libproduct_id", ""));
        if (book == null) return Reply.fail("Kitap kütüphanenizde bulunamadı.");
        int rating = req.getInt("rating", 0);
        if (rating < 1 || rating > 5) return Reply.fail("Lütfen 1 ile 5 arasında bir puan verin.");
        book.rating = String.valueOf(rating);
        JsonObject data = new JsonObject();
        data.addProperty("rating", book.rating);
        return Reply.ok("Puanınız kaydedildi.", data);
    }

    /**
     * Type "0" takes the book off every read list.
     */
    private Reply addReadList(User user, Request req) {
        LibBook book = user.library.get(req.get("libproduct_id", ""));
        if (book == null) return Reply.fail("Kitap kütüphanenizde bulunamadı.");
        String typeId = req.get("readlist_type_id", "").trim();
        if (typeId.equals("0")) {
            book.readlistTypeId = "0";
            return Reply.ok("Kitap okuma listenizden çıkarıldı.");
        }
        for (JsonElement element : store.readListTypes) {
            JsonObject type = element.getAsJsonObject();
            if (type.get("readlist_type_id").getAsString().equals(typeId)) {
                book.readlistTypeId = typeId;
                return Reply.ok("Kitap \"" + type.get("name").getAsString() + "\" listenize eklendi.");
            }
        }
        return Reply.fail("Okuma listesi bulunamadı.");
    }

    /**
     * The book ends up on exactly the shelves given; none leaves it unshelved. Shelf 0 is no real
     * shelf and is passed over.
     */
    private Reply editLibProductShelves(User user, Request req) {
        LibBook book = user.library.get(req.get("libproduct_id", ""));
        if (book == null) return Reply.fail("Kitap kütüphanenizde bulunamadı.");
        List<Shelf> chosen = new ArrayList<>();
        List<String> ids = new ArrayList<>(req.all("shelves[]"));
        ids.addAll(req.all("shelves"));
        for (String id : ids) {
            Shelf shelf;
            try {
                int shelfId = Integer.parseInt(id.trim());
                if (shelfId == 0) continue;
                shelf = store.shelf(user, shelfId);
            } catch (NumberFormatException e) {
                shelf = null;
            }
            if (shelf == null) return Reply.fail("Seçtiğiniz raflardan biri bulunamadı.");
            if (!chosen.contains(shelf)) chosen.add(shelf);
        }
        for (Shelf shelf : user.shelves) {
            if (chosen.contains(shelf)) {
                if (!shelf.libIds.contains(book.id)) shelf.libIds.add(book.id);
            } else {
                shelf.libIds.remove(book.id);
            }
        }
        if (chosen.isEmpty()) return Reply.ok("\"" + book.name + "\" rafsız kitaplarınıza taşındı.");
        return Reply.ok("\"" + book.name + "\" kitabının rafları güncellendi.");
    }

    // ===== Shelves =====

    /**
     * {"shelves": [...]} with the unshelved shelf 0 first, then the user's shelves as created.
     */
    private JsonObject shelvesData(User user) {
        JsonArray shelves = new JsonArray();
        List<String> unshelved = new ArrayList<>();
        for (LibBook book : user.library.values()) {
            if (store.isUnshelved(user, book.id)) unshelved.add(book.id);
        }
        shelves.add(shelfJson(0, store.unshelvedName, unshelved));
        for (Shelf shelf : user.shelves) {
            shelves.add(shelfJson(shelf.id, shelf.name, shelf.libIds));
        }
        JsonObject data = new JsonObject();
        data.add("shelves", shelves);
        return data;
    }

    private Reply addShelf(User user, Request req) {
        String name = req.get("shelf_name", "").trim();
        String error = checkShelfName(user, name, null);
        if (error != null) return Reply.fail(error);
        Shelf shelf = new Shelf();
        shelf.id = store.nextShelfId++;
        shelf.name = name;
        user.shelves.add(shelf);
        return Reply.ok("\"" + name + "\" rafı eklendi.", shelfJson(shelf.id, shelf.name, shelf.libIds));
    }

    private Reply editShelf(User user, Request req) {
        int shelfId = req.getInt("shelf_id", -1);
        if (shelfId == 0) return Reply.fail("\"" + store.unshelvedName + "\" rafının adı değiştirilemez.");
        Shelf shelf = store.shelf(user, shelfId);
        if (shelf == null) return Reply.fail("Raf bulunamadı.");
        String name = req.get("shelf_name", "").trim();
        String error = checkShelfName(user, name, shelf);
        if (error != null) return Reply.fail(error);
        shelf.name = name;
        return Reply.ok("Rafın adı \"" + name + "\" olarak değiştirildi.", shelfJson(shelf.id, shelf.name, shelf.libIds));
    }

    private Reply deleteShelf(User user, Request req) {
        int shelfId = req.getInt("shelf_id", -1);
        if (shelfId == 0) return Reply.fail("\"" + store.unshelvedName + "\" rafı silinemez.");
        Shelf shelf = store.shelf(user, shelfId);
        if (shelf == null) return Reply.fail("Raf bulunamadı.");
        user.shelves.remove(shelf);
        return Reply.ok("\"" + shelf.name + "\" rafı silindi.");
    }

    /**
     * Deletes every shelf listed in shelf_id[] that exists; shelf 0 and unknown ids are passed
     * over, and it fails only when nothing was left to delete.
     */
    private Reply deleteShelves(User user, Request req) {
        List<String> ids = new ArrayList<>(req.all("shelf_id[]"));
        ids.addAll(req.all("shelf_id"));
        int deleted = 0;
        for (String id : ids) {
            try {
                Shelf shelf = store.shelf(user, Integer.parseInt(id.trim()));
                if (shelf != null) {
                    user.shelves.remove(shelf);
                    deleted++;
                }
            } catch (NumberFormatException e) {
                // not a shelf id
            }
        }
        if (deleted == 0) return Reply.fail("Silinecek raf bulunamadı.");
        return Reply.ok(deleted + " raf silindi.");
    }

    private String checkShelfName(User user, String name, Shelf renamed) {
        if (name.isEmpty()) return "Lütfen rafın adını yazın.";
        if (name.length() > 50) return "Raf adı en fazla 50 karakter olabilir.";
        String folded = Store.fold(name);
        boolean taken = folded.equals(Store.fold(store.unshelvedName));
        for (Shelf shelf : user.shelves) {
            if (shelf != renamed && Store.fold(shelf.name).equals(folded)) taken = true;
        }
        return taken ? "\"" + name + "\" adında bir rafınız zaten var." : null;
    }

    // ===== Reviews =====

    private Reply reviews(Request req) {
        Book book = store.books.get(req.get("product_id", ""));
        if (book == null) return Reply.fail("Ürün bulunamadı.");
        List<Review> found = new ArrayList<>();
        for (Review review : store.reviews) {
            if (review.productId.equals(book.id)) found.add(review);
        }
        Collections.sort(found, (a, b) -> Integer.compare(number(b.id), number(a.id)));
        int offset = (Math.max(1, req.getInt("page", 1)) - 1) * REVIEW_PAGE_SIZE;
        JsonArray reviews = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + REVIEW_PAGE_SIZE; i++) {
            reviews.add(reviewJson(found.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("reviews", reviews);
        return Reply.ok("", data);
    }

    private Reply addReview(User user, Request req) {
        Book book = store.books.get(req.get("product_id", ""));
        if (book == null) return Reply.fail("Ürün bulunamadı.");
        String text = req.get("text", "").trim();
        if (text.length() < 10 || text.length() > 1000) {
            return Reply.fail("Yorumunuz 10 ile 1000 karakter arasında olmalıdır.");
        }
        int rating = req.getInt("rating", 0);
        if (rating < 1 || rating > 5) return Reply.fail("Lütfen 1 ile 5 arasında bir puan verin.");
        Review review = new Review();
        review.id = String.valueOf(store.nextReviewId++);
        review.productId = book.id;
        review.author = user.firstname + (user.lastname.isEmpty() ? "" : " " + user.lastname.substring(0, 1).toUpperCase(Store.TR) + ".");
        review.text = text;
        review.dateAdded = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(new Date());
        review.rating = rating;
        store.reviews.add(review);
        return Reply.ok("Yorumunuz için teşekkür ederiz.", reviewJson(review));
    }

    /**
     * One vote per user and review: any second vote fails.
     */
    private Reply rateReview(User user, Request req) {
        Review review = null;
        String id = req.get("review_id", "");
        for (Review candidate : store.reviews) {
            if (candidate.id.equals(id)) review = candidate;
        }
        if (review == null) return Reply.fail("Yorum bulunamadı.");
        String action = req.get("action", "").trim().toLowerCase(Locale.ROOT);
        if (!action.equals("agree") && !action.equals("disagree")) return Reply.fail("Geçersiz oy.");
        String voter = Store.key(user.email);
        String previous = review.votes.get(voter);
        if (previous != null) return Reply.fail("Bu yorumu zaten oyladınız.");
        if (action.equals("agree")) review.agree++;
        else review.disagree++;
        review.votes.put(voter, action);
        JsonObject data = new JsonObject();
        data.addProperty("new_count", String.valueOf(action.equals("agree") ? review.agree : review.disagree));
        return Reply.ok("Oyunuz için teşekkür ederiz.", data);
    }

    // ===== Export and feedback =====

    private Reply excel(User user) throws IOException {
        if (user.library.isEmpty()) return Reply.fail("Kütüphanenizde dışa aktarılacak kitap bulunmuyor.");
        StringBuilder csv = new StringBuilder("\uFEFF");
        csv.append("Kitap Adı;Yazar;Yayınevi;Dil;Sayfa Sayısı;Basım Yılı;Raflar;Okuma Listesi;Puanım;Notum\r\n");
        for (LibBook book : user.library.values()) {
            StringBuilder shelves = new StringBuilder();
            for (Shelf shelf : user.shelves) {
                if (shelf.libIds.contains(book.id)) shelves.append(shelves.length() > 0 ? ", " : "").append(shelf.name);
            }
            String readList = "";
            for (JsonElement element : store.readListTypes) {
                JsonObject type = element.getAsJsonObject();
                if (type.get("readlist_type_id").getAsString().equals(book.readlistTypeId)) readList = type.get("name").getAsString();
            }
            String[] row = {book.name, book.manufacturer, book.publisher, book.language, book.pageCount, book.publishYear,
                    shelves.length() > 0 ? shelves.toString() : store.unshelvedName, readList,
                    book.rating.equals("0") ? "" : book.rating, book.note};
            for (int i = 0; i < row.length; i++) {
                String cell = row[i] == null ? "" : row[i];
                if (cell.contains(";") || cell.contains("\"") || cell.contains("\n")) cell = "\"" + cell.replace("\"", "\"\"") + "\"";
                csv.append(i > 0 ? ";" : "").append(cell);
            }
            csv.append("\r\n");
        }
        String name = "kutuphane-" + user.email.replaceAll("@.*", "").replaceAll("[^A-Za-z0-9]", "_") + "-"
                + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.ROOT).format(new Date()) + ".csv";
        File file = outbox.write(name, csv.toString().getBytes(Charset.forName("UTF-8")), false);
        JsonObject data = new JsonObject();
        data.addProperty("file", file.getAbsolutePath());
        return Reply.ok("Kütüphanenizin Excel dosyası e-posta adresinize gönderildi.", data);
    }

    private Reply feedback(User user, Request req) throws IOException {
        String message = req.get("message", "").trim();
        if (message.isEmpty()) return Reply.fail("Lütfen göndermek istediğiniz mesajı yazın.");
        outbox.append("feedback.txt", "Gönderen: " + user.email + "\nUygulama: " + req.get("application_id", "") + "\n" + message);
        return Reply.ok("Görüşleriniz için teşekkür ederiz. Mesajınız bize ulaştı.");
    }

    // ===== JSON shapes =====

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("firstname", user.firstname);
        json.addProperty("lastname", user.lastname);
        json.addProperty("email", user.email);
        return json;
    }

    private JsonObject productJson(Book book) {
        JsonObject json = new JsonObject();
        json.addProperty("product_id", book.id);
        json.addProperty("name", book.name);
        json.addProperty("authors", book.author);
        json.addProperty("publishers", book.publisher);
        json.addProperty("publisher", book.publisher);
        json.addProperty("manufacturer", book.author);
        json.addProperty("language", book.language);
        json.addProperty("page_count", book.pageCount);
        json.addProperty("publish_year", book.publishYear);
        json.addProperty("description", book.description);
        json.addProperty("review_count", String.valueOf(store.reviewCount(book.id)));
        json.addProperty("image", imageUrl("p" + book.id));
        return json;
    }

    private JsonObject libJson(User user, LibBook book) {
        JsonObject json = new JsonObject();
        json.addProperty("libproduct_id", book.id);
        json.addProperty("product_id", book.productId);
        json.addProperty("name", book.name);
        json.addProperty("authors", book.manufacturer);
        json.addProperty("publishers", book.publisher);
        json.addProperty("publisher", book.publisher);
        json.addProperty("manufacturer", book.manufacturer);
        json.addProperty("language", book.language);
        json.addProperty("page_count", book.pageCount);
        json.addProperty("publish_year", book.publishYear);
        json.addProperty("description", book.description);
        json.addProperty("review_count", book.productId.equals("0") ? "0" : String.valueOf(store.reviewCount(book.productId)));
        json.addProperty("image", imageUrl(book.image));
        json.addProperty("note", book.note);
        json.addProperty("is_unshelved", store.isUnshelved(user, book.id) ? "1" : "0");
        json.addProperty("rating", book.rating);
        json.addProperty("readlist_type_id", book.readlistTypeId);
        return json;
    }

    private static JsonObject shelfJson(int id, String name, List<String> libIds) {
        JsonObject json = new JsonObject();
        json.addProperty("shelf_id", id);
        json.addProperty("name", name);
        json.addProperty("total", libIds.size());
        JsonArray ids = new JsonArray();
        for (String libId : libIds) ids.add(libId);
        json.add("libproducts", ids);
        return json;
    }

    private static JsonObject reviewJson(Review review) {
        JsonObject json = new JsonObject();
        json.addProperty("review_id", review.id);
        json.addProperty("author", review.author);
        json.addProperty("text", review.text);
        json.addProperty("date_added", review.dateAdded);
        json.addProperty("rating", review.rating);
        json.addProperty("agree", String.valueOf(review.agree));
        json.addProperty("disagree", String.valueOf(review.disagree));
        return json;
    }

    private String imageUrl(String key) {
        if (key == null || key.isEmpty()) return "";
        return server.getBaseUrl() + "image/" + key + ".png?width=" + Covers.DEFAULT_WIDTH;
    }

    // ===== Helpers =====

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : Store.fold(text).trim().split("\\s+")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    private static boolean containsAll(String text, List<String> words) {
        for (String word : words) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
