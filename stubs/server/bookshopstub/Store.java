package bookshopstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The server's whole state, in memory, seeded from the JSON files of the data folder: the
 * catalogue, reviews, read-list types, library sort types, users with their libraries and shelves,
 * and the settings. Nothing is written back to the seed.
 */
class Store {
    static final Locale TR = new Locale("tr", "TR");

    static class Book {
        String id, name, author, publisher, language, pageCount, publishYear, description, barcode;
        int sales;
        int color;
    }

    static class Review {
        String id, productId, author, text, dateAdded;
        int rating, agree, disagree;
        /**
         * The vote each user gave, "agree" or "disagree", keyed by e-mail.
         */
        final Map<String, String> votes = new HashMap<>();
    }

    static class LibBook {
        String id, productId, name, manufacturer, publisher, language, pageCount, publishYear, description;
        /**
         * The key of the cover image ("p1001" for a catalogue cover, "u3" for an upload), or "".
         */
        String image = "";
        String note = "";
        String rating = "0";
        String readlistTypeId = "0";
        long dateAdded;
    }

    static class Shelf {
        int id;
        String name;
        final List<String> libIds = new ArrayList<>();
    }

    static class User {
        String email, password, firstname, lastname;
        String phone = "";
        int cartCount;
        final Map<String, LibBook> library = new LinkedHashMap<>();
        final List<Shelf> shelves = new ArrayList<>();
    }

    static class Session {
        String id;
        /**
         * The signed-in user, or null while a sign-in waits for its phone number or SMS code.
         */
        User user;
        User pending;
        String pendingPhone;
        String code;
        long codeExpires;
    }

    static class Image {
        byte[] data;
        String contentType;
    }

    final Map<String, Book> books = new LinkedHashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final JsonArray readListTypes;
    final JsonArray sortTypes;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Image> uploads = new HashMap<>();

    boolean forceUpdate;
    String storeUrl = "";
    String forceUpdateMessage = "";
    int otpSeconds = 120;
    String unshelvedName = "Rafsız Kitaplar";

    int nextLibId = 1;
    int nextShelfId = 1;
    int nextReviewId = 1;
    int nextUploadId = 1;

    Store(File dataDir) throws IOException {
        JsonObject settings = read(new File(dataDir, "settings.json")).getAsJsonObject();
        if (settings.has("force_update")) {
            JsonObject update = settings.getAsJsonObject("force_update");
            forceUpdate = update.has("is_enabled") && update.get("is_enabled").getAsBoolean();
            storeUrl = str(update, "store_url");
            forceUpdateMessage = str(update, "message");
        }
        if (settings.has("otp_seconds")) otpSeconds = settings.get("otp_seconds").getAsInt();
        if (settings.has("unshelved_shelf_name")) unshelvedName = str(settings, "unshelved_shelf_name");

        for (JsonElement element : read(new File(dataDir, "catalogue.json")).getAsJsonArray()) {
            JsonObject json = element.getAsJsonObject();
            Book book = new Book();
            book.id = str(json, "product_id");
            book.name = str(json, "name");
            book.author = str(json, "author");
            book.publisher = str(json, "publisher");
            book.language = str(json, "language");
            book.pageCount = str(json, "page_count");
            book.publishYear = str(json, "publish_year");
            book.description = str(json, "description");
            book.barcode = str(json, "barcode");
            book.sales = json.has("sales") ? json.get("sales").getAsInt() : 0;
            String color = str(json, "cover_color").replace("#", "");
            book.color = color.isEmpty() ? 0x336699 : Integer.parseInt(color, 16);
            books.put(book.id, book);
        }

        for (JsonElement element : read(new File(dataDir, "reviews.json")).getAsJsonArray()) {
            JsonObject json = element.getAsJsonObject();
            Review review = new Review();
            review.id = str(json, "review_id");
            review.productId = str(json, "product_id");
            review.author = str(json, "author");
            review.text = str(json, "text");
            review.dateAdded = str(json, "date_added");
            review.rating = json.get("rating").getAsInt();
            review.agree = json.has("agree") ? json.get("agree").getAsInt() : 0;
            review.disagree = json.has("disagree") ? json.get("disagree").getAsInt() : 0;
            reviews.add(review);
            nextReviewId = Math.max(nextReviewId, Integer.parseInt(review.id) + 1);
        }

        readListTypes = read(new File(dataDir, "readlist_types.json")).getAsJsonArray();
        sortTypes = read(new File(dataDir, "sort_types.json")).getAsJsonArray();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        for (JsonElement element : read(new File(dataDir, "users.json")).getAsJsonArray()) {
            JsonObject json = element.getAsJsonObject();
            User user = new User();
            user.email = str(json, "email");
            user.password = str(json, "password");
            user.firstname = str(json, "firstname");
            user.lastname = str(json, "lastname");
            user.phone = str(json, "phone");
            user.cartCount = json.has("cart_count") ? json.get("cart_count").getAsInt() : 0;
            Map<Integer, Shelf> shelvesById = new HashMap<>();
            for (JsonElement shelfElement : json.getAsJsonArray("shelves")) {
                JsonObject shelfJson = shelfElement.getAsJsonObject();
                Shelf shelf = new Shelf();
                shelf.id = shelfJson.get("shelf_id").getAsInt();
                shelf.name = str(shelfJson, "name");
                user.shelves.add(shelf);
                shelvesById.put(shelf.id, shelf);
                nextShelfId = Math.max(nextShelfId, shelf.id + 1);
            }
            for (JsonElement libElement : json.getAsJsonArray("library")) {
                JsonObject libJson = libElement.getAsJsonObject();
                String productId = str(libJson, "product_id");
                Book book = books.get(productId);
                LibBook libBook = book != null ? fromBook(book) : new LibBook();
                libBook.id = str(libJson, "libproduct_id");
                if (book == null) {
                    libBook.productId = "0";
                    libBook.name = str(libJson, "name");
                    libBook.manufacturer = str(libJson, "manufacturer");
                    libBook.publisher = str(libJson, "publisher");
                    libBook.language = str(libJson, "language");
                    libBook.pageCount = str(libJson, "page_count");
                    libBook.publishYear = str(libJson, "publish_year");
                    libBook.description = str(libJson, "description");
                }
                libBook.note = str(libJson, "note");
                libBook.rating = libJson.has("rating") ? str(libJson, "rating") : "0";
                libBook.readlistTypeId = libJson.has("readlist_type_id") ? str(libJson, "readlist_type_id") : "0";
                try {
                    libBook.dateAdded = dateFormat.parse(str(libJson, "date_added")).getTime();
                } catch (ParseException e) {
                    libBook.dateAdded = 0;
                }
                user.library.put(libBook.id, libBook);
                nextLibId = Math.max(nextLibId, Integer.parseInt(libBook.id) + 1);
                if (libJson.has("shelves")) {
                    for (JsonElement shelfId : libJson.getAsJsonArray("shelves")) {
                        Shelf shelf = shelvesById.get(shelfId.getAsInt());
                        if (shelf != null) shelf.libIds.add(libBook.id);
                    }
                }
            }
            users.put(key(user.email), user);
        }
    }

    /**
     * A library copy of a catalogue book: its own editable fields, the catalogue's cover, no note,
     * no rating and no read list.
     */
    LibBook fromBook(Book book) {
        LibBook libBook = new LibBook();
        libBook.productId = book.id;
        libBook.name = book.name;
        libBook.manufacturer = book.author;
        libBook.publisher = book.publisher;
        libBook.language = book.language;
        libBook.pageCount = book.pageCount;
        libBook.publishYear = book.publishYear;
        libBook.description = book.description;
        libBook.image = "p" + book.id;
        return libBook;
    }

    User user(String email) {
        return email == null ? null : users.get(key(email));
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    int reviewCount(String productId) {
        int count = 0;
        for (Review review : reviews) {
            if (review.productId.equals(productId)) count++;
        }
        return count;
    }

    boolean isUnshelved(User user, String libId) {
        for (Shelf shelf : user.shelves) {
            if (shelf.libIds.contains(libId)) return false;
        }
        return true;
    }

    Shelf shelf(User user, int shelfId) {
        for (Shelf shelf : user.shelves) {
            if (shelf.id == shelfId) return shelf;
        }
        return null;
    }

    /**
     * Lower case in Turkish, then without the Turkish letters' marks, so "ISTANBUL", "İstanbul"
     * and "istanbul" all match each other.
     */
    static String fold(String text) {
        String lower = text.toLowerCase(TR);
        StringBuilder folded = new StringBuilder(lower.length());
        for (char c : lower.toCharArray()) {
            switch (c) {
                case 'ç': folded.append('c'); break;
                case 'ğ': folded.append('g'); break;
                case 'ı': folded.append('i'); break;
                case 'ö': folded.append('o'); break;
                case 'ş': folded.append('s'); break;
                case 'ü': folded.append('u'); break;
                case 'â': folded.append('a'); break;
                case 'î': folded.append('i'); break;
                case 'û': folded.append('u'); break;
                case '\u0307': break;
                default: folded.append(c);
            }
        }
        return folded.toString();
    }

    private static JsonElement read(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return new Gson().fromJson(reader, JsonElement.class);
        } finally {
            reader.close();
        }
    }

    private static String str(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
