// Local stand-in for the app's content backend: what it answers. One dispatcher by pattern/service
// (the names CCService gives the app's request managers), over the data files of
// stubs/server-data/ (catalog.json, store.json, users.json, packages/), with the accounts, sessions,
// purchases, vouchers used and libraries kept in memory as the calls change them.
// Rights: a device owns what it got while unlinked, an account what it got while linked (a device's
// purchases join the account it links to). Free issues (empty sku) are taken by issue/add; a paid
// issue or a subscription comes only from a voucher (a subscriber takes the paid issues of its
// title by issue/selectIssue): the stand-in has no store to check a receipt with, so every receipt
// is refused, as the unpaid billing stand-in leaves nothing paid to show.
// Sources (and their download URL) are given only for an issue its owner may read.
package com.ralvavan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class KioskBackend {

    // Answer statuses, as ConnectionError.ConnectionErrorType numbers them.
    static final int OK = 0;
    static final int NO_SESSION = 3;
    static final int BAD_PARAMETER = 5;
    static final int BAD_APPLICATION = 6;
    static final int MISSING_APP_CERTIFICATE = 8;
    static final int ACTION_FAILED = 0x66;
    static final int MALFORMED_DATA = 0x69;
    static final int BAD_LOGIN = 0xCA;
    static final int LOGIN_ALREADY_USED = 0xCD;
    static final int USER_NOT_FOUND = 0xD4;
    static final int NO_TITLE_FOUND = 0x130;
    static final int ISSUE_NOT_FOUND = 0x131;
    static final int ISSUE_NOT_ACQUIRED = 0x135;
    static final int NO_SOURCE_FOUND = 0x137;
    static final int VOUCHER_ALREADY_USED = 0x259;
    static final int BAD_VOUCHER_CODE = 0x25A;
    static final int NO_TRANSACTIONS_TO_RESTORE = 0x7D9;

    /** A call the backend turns down, with its status. */
    static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Session {
        final String uid;
        String email;

        Session(String uid, String email) {
            this.uid = uid;
            this.email = email;
        }

        String owner() {
            return email != null ? "account:" + email : "device:" + uid;
        }
    }

    private static final Pattern SAML_RESPONSE = Pattern.compile("<samlp:Response><saml:Issuer>(.*)</saml:Issuer><saml:NameID>(.*)</saml:NameID></samlp:Response>");
    private static final Pattern ARTICLE_TITLE = Pattern.compile("<article\\b[^>]*\\btitle=\"([^\"]*)\"");
    private static final String READER_ID = "mag";

    private final File _dataDir;
    private final String _appMetadata;
    private final Map<String, JsonObject> _titles = new LinkedHashMap<>();
    private final Map<String, JsonObject> _issues = new LinkedHashMap<>();
    private final Map<String, JsonObject> _products = new LinkedHashMap<>();
    private final Map<String, JsonObject> _categories = new LinkedHashMap<>();
    private final JsonArray _navigationMenu;
    private final JsonArray _storeModels;
    private final JsonObject _featuredItems;
    private final Map<String, JsonObject> _vouchers = new HashMap<>();
    private final Map<String, byte[]> _packages = new HashMap<>();

    // The state the calls change.
    private final Map<String, JsonObject> _accounts = new LinkedHashMap<>();
    private final Map<String, Session> _sessions = new HashMap<>();
    private final Map<String, Set<String>> _ownedIssues = new HashMap<>();
    private final Map<String, Set<String>> _ownedSubscriptions = new HashMap<>();
    private final Map<String, Set<String>> _libraries = new HashMap<>();
    private final Map<String, Set<String>> _vouchersUsed = new HashMap<>();
    private final Map<String, JsonObject> _notifications = new HashMap<>();
    // The entity id of the application's SAML identity provider (null unless one is set up).
    private volatile String _identityProvider;
    // The session duration (seconds) the application's metadata gives instead of the data's (null: the data's).
    private volatile String _sessionDuration;

    KioskBackend(File dataDir) throws IOException {
        _dataDir = dataDir;
        JsonObject catalog = read("catalog.json");
        _appMetadata = catalog.getAsJsonObject("application").get("metadata").toString();
        index(catalog.getAsJsonArray("titles"), _titles, "id");
        index(catalog.getAsJsonArray("issues"), _issues, "id");
        index(catalog.getAsJsonArray("products"), _products, "id");
        index(catalog.getAsJsonArray("categories"), _categories, "id");
        _navigationMenu = catalog.getAsJsonArray("navigationMenu");
        JsonObject store = read("store.json");
        _storeModels = store.getAsJsonArray("storeModels");
        _featuredItems = store.getAsJsonObject("featuredItems");
        JsonObject users = read("users.json");
        index(users.getAsJsonArray("accounts"), _accounts, "email");
        index(users.getAsJsonArray("vouchers"), _vouchers, "code");
    }

    private JsonObject read(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(_dataDir, name).toPath());
        return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void index(JsonArray array, Map<String, JsonObject> map, String key) {
        for (JsonElement element : array) {
            map.put(element.getAsJsonObject().get(key).getAsString(), element.getAsJsonObject());
        }
    }

    // ===========================================================
    // The core URL: one call, by pattern and service
    // ===========================================================

    /** The answer object of a call; baseUrl is this server's address, for the download URLs. */
    synchronized JsonElement call(String pattern, String service, JsonObject in, String baseUrl) throws Refusal {
        if ("hello".equals(pattern)) {
            return hello(in);
        }
        Session session = _sessions.get(str(in, "token"));
        if (session == null) {
            throw new Refusal(NO_SESSION, "No session for this token");
        }
        String owner = session.owner();
        switch (pattern + "/" + service) {
            case "getSetupData/":
                return setupData(session);
            case "rights/update":
                return new JsonObject();
            case "account/create":
                return createAccount(in);
            case "account/lookup":
                account(str(in, "email"));
                return new JsonObject();
            case "account/link":
                return link(session, in);
            case "account/unlink":
                _sessions.remove(str(in, "token"));
                return field("token", newSession(session.uid, null));
            case "account/resetPassword":
                account(str(in, "email"));
                return new JsonObject();
            case "account/getMetadata":
                return session.email == null ? new JsonObject() : field("data", metadata(session.email));
            case "category/getAll":
                return wrapAll("categories", "category", categoriesJson(_categories.keySet()));
            case "category/get":
                if (in.has("categoriesIds")) {
                    return wrapAll("categories", "category", categoriesJson(strings(in.get("categoriesIds"))));
                }
                return field("category", categoryJson(category(str(in, "categoryId"))));
            case "category/getContent":
                return field("content", categoryContent(category(str(in, "categoryId")), in, owner));
            case "navigationMenu/get":
                return wrapAll("categories", "category", categoriesJson(strings(_navigationMenu)));
            case "title/get":
                return field("title", titleJson(title(str(in, "titleId"))));
            case "title/getAll":
                return titles(in, owner);
            case "title/subscribe":
                throw new Refusal(ACTION_FAILED, "The receipt can't be checked with the store: refused");
            case "title/getAllCurrentSubscriptions":
                return subscriptions(owner, title(str(in, "titleId")).get("id").getAsString());
            case "purchase/getUserSubscriptions":
                return subscriptions(owner, null);
            case "purchase/restore":
                throw new Refusal(NO_TRANSACTIONS_TO_RESTORE, "No transaction the store confirms");
            case "issue/getByIds":
                return issues(known(_issues, strings(in.get("issueIds"))), owner);
            case "issue/getAll":
                return issues(page(titleIssues(str(in, "titleId"), in, "timestamp"), in), owner);
            case "issue/getLatest":
                return issues(latestIssues(in), owner);
            case "issue/getPurchased":
                return morePage(ofTitles(known(_issues, owned(owner)), in), in, owner);
            case "issue/getSourceByZaveId":
                return sourceJson(readable(owner, str(in, "issueId")), baseUrl);
            case "issue/getSource":
                return legacySource(readable(owner, str(in, "issueId")), baseUrl);
            case "issue/add":
                return acquire(owner, issue(str(in, "issueId")));
            case "issue/selectIssue":
                return acquireWithSubscription(owner, issue(str(in, "issueId")));
            case "issue/getUserLibrary":
                return issues(page(known(_issues, set(_libraries, owner)), in), owner);
            case "issue/addInUserLibrary":
                for (String issueId : strings(in.get("issueIds"))) {
                    set(_libraries, owner).add(readable(owner, issueId).get("id").getAsString());
                }
                return new JsonObject();
            case "issue/removeFromUserLibrary":
                set(_libraries, owner).removeAll(strings(in.get("issueIds")));
                return new JsonObject();
            case "featuredItems/get":
                JsonElement entries = _featuredItems.get(str(in, "key"));
                return field("entries", entries != null ? entries : new JsonArray());
            case "storeModel/get":
                return storeModelJson(storeModel(str(in, "key"), str(in, "locale")));
            case "storeModel/getLocalizations":
                return localizations(str(in, "key"));
            case "applicationProduct/get":
                return products(in);
            case "voucher/redeem":
                return redeem(owner, str(in, "code"));
            case "notification/subscribe":
            case "notification/update_location":
            case "notification/update_channel":
                JsonObject registration = _notifications.containsKey(session.uid) ? _notifications.get(session.uid) : new JsonObject();
                for (Map.Entry<String, JsonElement> entry : in.entrySet()) {
                    registration.add(entry.getKey(), entry.getValue());
                }
                _notifications.put(session.uid, registration);
                return new JsonObject();
            case "notification/unsubscribe":
                _notifications.remove(session.uid);
                return new JsonObject();
            case "search/":
                return search(in, owner);
            default:
                throw new Refusal(BAD_PARAMETER, "Unknown service " + pattern + "/" + service);
        }
    }

    // ===========================================================
    // Sessions and accounts
    // ===========================================================

    private JsonObject hello(JsonObject in) throws Refusal {
        String uid = str(in, "uid");
        if (uid == null) {
            throw new Refusal(BAD_PARAMETER, "No device id");
        }
        String email = str(in, "email");
        if (email != null && !email.isEmpty()) {
            checkLogin(email, str(in, "password"), str(in, "connectionType"));
        } else {
            email = null;
        }
        JsonObject out = field("token", newSession(uid, email));
        out.addProperty("tester", false);
        out.add("applicationSettings", applicationSettings());
        out.addProperty("time", System.currentTimeMillis());
        if (email != null) {
            out.addProperty("metadata", metadata(email));
        }
        return out;
    }

    /** The application's settings: its metadata and its identity providers, if it has any. */
    private JsonObject applicationSettings() {
        JsonObject metadata = new JsonParser().parse(_appMetadata).getAsJsonObject();
        if (_sessionDuration != null) {
            metadata.add("session", field("duration", _sessionDuration));
        }
        JsonObject settings = field("metadata", metadata.toString());
        if (_identityProvider != null) {
            settings.add("identityProviders", field(_identityProvider, field("entityId", _identityProvider)));
        }
        return settings;
    }

    /** Sets up the application's sign-on through the SAML identity provider (null: none). */
    void setIdentityProvider(String entityId) {
        _identityProvider = entityId;
    }

    /** Sets the session duration (seconds) the application's metadata gives (null: the data's). */
    void setSessionDuration(String seconds) {
        _sessionDuration = seconds;
    }

    /**
     * The page sso/requireSamlAuthentication opens, as a plain stand-in for the identity provider:
     * it signs in its user at once, its first pre holding the answer the app reads,
     * {"data":{"SAMLResponse":<Base64 of the provider's response naming the user>}}.
     */
    synchronized String samlPage(JsonObject in) throws Refusal {
        if (!_sessions.containsKey(str(in, "token"))) {
            throw new Refusal(NO_SESSION, "No session for this token");
        }
        if (_identityProvider == null || !_identityProvider.equals(str(in, "idpEntityId"))) {
            throw new Refusal(BAD_PARAMETER, "Unknown identity provider " + str(in, "idpEntityId"));
        }
        String response = "<samlp:Response><saml:Issuer>" + _identityProvider + "</saml:Issuer><saml:NameID>member@"
                + URI.create(_identityProvider).getHost() + "</saml:NameID></samlp:Response>";
        JsonObject answer = field("data", field("SAMLResponse", Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8))));
        return "<html><body><pre>" + answer + "</pre></body></html>";
    }

    /** The user a SAML response of the application's identity provider names; its account is made at its first sign-in. */
    private String samlUser(String samlResponse) throws Refusal {
        Matcher response = SAML_RESPONSE.matcher(new String(Base64.getDecoder().decode(samlResponse), StandardCharsets.UTF_8));
        if (!response.matches() || !response.group(1).equals(_identityProvider)) {
            throw new Refusal(BAD_LOGIN, "Not a response of the application's identity provider");
        }
        if (!_accounts.containsKey(response.group(2))) {
            _accounts.put(response.group(2), field("email", response.group(2)));
        }
        return response.group(2);
    }

    private String newSession(String uid, String email) {
        String token = UUID.randomUUID().toString();
        _sessions.put(token, new Session(uid, email));
        return token;
    }

    private JsonObject setupData(Session session) {
        JsonObject user = new JsonObject();
        user.addProperty("isTester", false);
        if (session.email != null) {
            user.addProperty("metadata", metadata(session.email));
        }
        JsonObject out = field("user", user);
        out.add("application", applicationSettings());
        return out;
    }

    private JsonObject account(String email) throws Refusal {
        JsonObject account = email != null ? _accounts.get(email.toLowerCase(Locale.ROOT)) : null;
        if (account == null) {
            throw new Refusal(USER_NOT_FOUND, "No account " + email);
        }
        return account;
    }

    /** Only the stand-in's own (avepublishing) accounts log in, with their password (a SAML user has none: its provider signs it in). */
    private void checkLogin(String email, String password, String connectionType) throws Refusal {
        JsonObject account = _accounts.get(email.toLowerCase(Locale.ROOT));
        if (account == null || !account.has("password") || !"avepublishing".equals(connectionType) || !account.get("password").getAsString().equals(password)) {
            throw new Refusal(BAD_LOGIN, "Wrong login or password");
        }
    }

    private String metadata(String email) {
        JsonElement metadata = _accounts.get(email.toLowerCase(Locale.ROOT)).get("metadata");
        return metadata != null ? metadata.toString() : "{}";
    }

    private JsonObject createAccount(JsonObject in) throws Refusal {
        String email = str(in, "email");
        if (email == null || email.isEmpty() || !"avepublishing".equals(str(in, "connectionType")) || str(in, "password") == null) {
            throw new Refusal(BAD_PARAMETER, "An account needs an email and a password");
        }
        if (_accounts.containsKey(email.toLowerCase(Locale.ROOT))) {
            throw new Refusal(LOGIN_ALREADY_USED, "Account " + email + " exists");
        }
        JsonObject account = field("email", email.toLowerCase(Locale.ROOT));
        account.addProperty("password", str(in, "password"));
        account.add("metadata", in.has("metadatas") ? in.get("metadatas") : new JsonObject());
        _accounts.put(email.toLowerCase(Locale.ROOT), account);
        return new JsonObject();
    }

    /** Links the session to the account; what the device got until then joins the account. */
    private JsonObject link(Session session, JsonObject in) throws Refusal {
        String email = in.has("externalData") ? samlUser(str(in, "externalData")) : str(in, "email");
        if (!in.has("externalData")) {
            checkLogin(email == null ? "" : email, str(in, "password"), str(in, "connectionType"));
        }
        String deviceOwner = session.owner();
        session.email = email.toLowerCase(Locale.ROOT);
        set(_ownedIssues, session.owner()).addAll(set(_ownedIssues, deviceOwner));
        set(_ownedSubscriptions, session.owner()).addAll(set(_ownedSubscriptions, deviceOwner));
        set(_libraries, session.owner()).addAll(set(_libraries, deviceOwner));
        JsonObject out = field("metadata", metadata(session.email));
        out.addProperty("identifier", session.email);
        return out;
    }

    // ===========================================================
    // Catalogue: categories, titles, issues, store
    // ===========================================================

    private JsonObject category(String id) throws Refusal {
        return find(_categories, id, BAD_PARAMETER, "category");
    }

    private List<JsonObject> categoriesJson(Iterable<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject category : known(_categories, ids)) {
            out.add(categoryJson(category));
        }
        return out;
    }

    private static JsonObject categoryJson(JsonObject category) {
        JsonObject out = copy(category, "id", "name", "description");
        int titles = category.getAsJsonArray("titles").size();
        int issues = category.getAsJsonArray("issues").size();
        int children = category.getAsJsonArray("categories").size();
        out.addProperty("itemsCount", titles + issues + children);
        out.addProperty("childCount", children);
        // The codes of CategoryTypeOfItems: 0 categories, 1 titles, 2 issues.
        out.addProperty("typeContained", issues > 0 ? "2" : titles > 0 ? "1" : "0");
        out.add("images", array(field("id", "img-category-" + category.get("id").getAsString())));
        out.add("headerImages", new JsonArray());
        out.add("metadata", new JsonObject());
        return out;
    }

    private JsonObject categoryContent(JsonObject category, JsonObject in, String owner) {
        List<JsonObject> issues = new ArrayList<>();
        for (JsonObject issue : known(_issues, strings(category.get("issues")))) {
            if (available(issue, str(in, "filter"))) {
                issues.add(issue);
            }
        }
        List<JsonObject> titles = new ArrayList<>();
        for (JsonObject title : known(_titles, strings(category.get("titles")))) {
            titles.add(titleJson(title));
        }
        JsonObject content = new JsonObject();
        content.add("issues", wrap("issue", issuesJson(page(issues, in), owner)));
        content.add("titles", wrap("title", page(titles, in)));
        boolean withCategories = in.has("getCategories") && in.get("getCategories").getAsBoolean();
        content.add("categories", wrap("category", withCategories ? categoriesJson(strings(category.get("categories"))) : Collections.<JsonObject>emptyList()));
        return content;
    }

    /** The filter code of IssueAvailability: one digit each for 8 ReadyForSale, 4 SoldOut, 2 ComingSoon, 1 RemoveFromSale. */
    private static boolean available(JsonObject issue, String filter) {
        if (filter == null || filter.length() != 4) {
            return true;
        }
        int digit = Arrays.asList("ReadyForSale", "SoldOut", "ComingSoon", "RemoveFromSale").indexOf(issue.get("availability").getAsString());
        return digit < 0 || filter.charAt(digit) == '1';
    }

    private JsonObject title(String id) throws Refusal {
        return find(_titles, id, NO_TITLE_FOUND, "title");
    }

    private JsonObject titleJson(JsonObject title) {
        JsonObject out = copy(title, "id", "name", "description", "type", "periodicity", "languageCode", "creationDate", "iconId", "headerImages");
        out.addProperty("version", 1);
        List<JsonObject> products = new ArrayList<>();
        for (String id : strings(title.get("products"))) {
            products.add(_products.get(id));
        }
        out.add("products", wrap("product", products));
        out.add("metadata", new JsonObject());
        return out;
    }

    private JsonObject titles(JsonObject in, String owner) {
        JsonObject filters = in.has("filters") ? in.getAsJsonObject("filters") : new JsonObject();
        List<String> ids = filters.has("titleIdentifiers") ? strings(filters.get("titleIdentifiers")) : null;
        boolean withPurchases = filters.has("titlesWithPurchases") && filters.get("titlesWithPurchases").getAsBoolean();
        Set<String> purchasedTitles = new HashSet<>();
        for (JsonObject issue : known(_issues, owned(owner))) {
            purchasedTitles.add(issue.get("titleId").getAsString());
        }
        List<JsonObject> titles = new ArrayList<>();
        for (JsonObject title : _titles.values()) {
            String id = title.get("id").getAsString();
            if ((ids == null || ids.contains(id)) && (!withPurchases || purchasedTitles.contains(id))) {
                titles.add(titleJson(title));
            }
        }
        List<JsonObject> page = page(titles, in);
        JsonObject out = field("titles", wrap("title", page));
        out.addProperty("moreToLoad", intParam(in, "offset", 0) + page.size() < titles.size());
        return out;
    }

    private JsonObject issue(String id) throws Refusal {
        return find(_issues, id, ISSUE_NOT_FOUND, "issue");
    }

    /** The title's issues, newest first, published since the date (seconds) under sinceKey. */
    private List<JsonObject> titleIssues(String titleId, JsonObject in, String sinceKey) {
        long since = longParam(in, sinceKey, 0);
        List<JsonObject> issues = new ArrayList<>();
        for (JsonObject issue : _issues.values()) {
            if (issue.get("titleId").getAsString().equals(titleId) && issue.get("publicationDate").getAsLong() >= since
                    && available(issue, str(in, "filter"))) {
                issues.add(issue);
            }
        }
        Collections.sort(issues, (a, b) -> Long.compare(b.get("publicationDate").getAsLong(), a.get("publicationDate").getAsLong()));
        return issues;
    }

    private List<JsonObject> latestIssues(JsonObject in) {
        List<String> titleIds = in.has("titleIdentifiers") ? strings(in.get("titleIdentifiers")) : Collections.singletonList(str(in, "titleId"));
        int perTitle = Math.max(1, intParam(in, "numberOfIssuesByTitle", 1));
        List<JsonObject> issues = new ArrayList<>();
        for (String titleId : titleIds) {
            List<JsonObject> ofTitle = titleIssues(titleId, in, "fromDate");
            issues.addAll(ofTitle.subList(0, Math.min(perTitle, ofTitle.size())));
        }
        return page(issues, in);
    }

    /** The issues of the titles the call's filter names (filter.filter.titleIds), all without one. */
    private static List<JsonObject> ofTitles(List<JsonObject> issues, JsonObject in) {
        JsonObject filter = in.has("filter") ? in.getAsJsonObject("filter") : new JsonObject();
        filter = filter.has("filter") ? filter.getAsJsonObject("filter") : new JsonObject();
        if (!filter.has("titleIds")) {
            return issues;
        }
        List<String> titleIds = strings(filter.get("titleIds"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject issue : issues) {
            if (titleIds.contains(issue.get("titleId").getAsString())) {
                out.add(issue);
            }
        }
        return out;
    }

    private JsonObject issues(List<JsonObject> issues, String owner) {
        return field("issues", wrap("issue", issuesJson(issues, owner)));
    }

    private JsonObject morePage(List<JsonObject> issues, JsonObject in, String owner) {
        List<JsonObject> page = page(issues, in);
        JsonObject out = issues(page, owner);
        out.addProperty("moreToLoad", intParam(in, "offset", 0) + page.size() < issues.size());
        return out;
    }

    private List<JsonObject> issuesJson(List<JsonObject> issues, String owner) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject issue : issues) {
            out.add(issueJson(issue, owner));
        }
        return out;
    }

    private JsonObject issueJson(JsonObject issue, String owner) {
        String id = issue.get("id").getAsString();
        JsonObject out = copy(issue, "id", "name", "description", "htmlDescription", "number", "sku", "titleId", "availability", "publicationDate");
        out.addProperty("titleName", _titles.get(issue.get("titleId").getAsString()).get("name").getAsString());
        out.addProperty("version", 1);
        out.addProperty("acquired", set(_ownedIssues, owner).contains(id));
        out.addProperty("inAppLibrary", set(_libraries, owner).contains(id));
        out.addProperty("acquirableViaSubscription", acquirableViaSubscription(issue));
        JsonObject resources = field("coverId", "img-" + id + "-cover");
        resources.addProperty("thumbnailId", "img-" + id + "-thumbnail");
        out.add("resources", resources);
        out.add("sources", array(sourceInfo(issue)));
        out.add("metadata", new JsonObject());
        return out;
    }

    private JsonObject storeModel(String key, String locale) throws Refusal {
        JsonObject found = null;
        for (JsonElement element : _storeModels) {
            JsonObject model = element.getAsJsonObject();
            boolean keyMatches = key == null ? model.get("isDefault").getAsBoolean() : key.equals(model.get("key").getAsString());
            if (keyMatches && (found == null || model.get("locale").getAsString().equals(locale))) {
                found = model;
            }
        }
        if (found == null) {
            throw new Refusal(BAD_PARAMETER, "No store model " + key);
        }
        return found;
    }

    /** The model, its metadata as a JSON string and each element as Base64 JSON "data", as the app reads them. */
    private static JsonObject storeModelJson(JsonObject model) {
        JsonObject out = copy(model, "key", "locale", "displayName", "isDefault");
        out.addProperty("metadata", model.get("metadata").toString());
        JsonArray elements = new JsonArray();
        for (JsonElement element : model.getAsJsonArray("elements")) {
            String data = Base64.getEncoder().encodeToString(element.toString().getBytes(StandardCharsets.UTF_8));
            elements.add(field("data", data));
        }
        out.add("elements", elements);
        return out;
    }

    /** A bare array of the key's locales (the app reads it under "issues", as it reads any array answer). */
    private JsonArray localizations(String key) {
        JsonArray locales = new JsonArray();
        for (JsonElement element : _storeModels) {
            JsonObject model = element.getAsJsonObject();
            if (key == null || key.equals(model.get("key").getAsString())) {
                locales.add(model.get("locale"));
            }
        }
        return locales;
    }

    private JsonObject search(JsonObject in, String owner) {
        List<String> tokens = in.has("tokens") ? Arrays.asList(str(in, "tokens").toLowerCase(Locale.ROOT).split(";")) : Collections.<String>emptyList();
        List<String> entities = strings(in.get("entities"));
        JsonObject out = new JsonObject();
        if (entities.contains("titles")) {
            List<JsonObject> titles = new ArrayList<>();
            for (JsonObject title : _titles.values()) {
                if (matches(title, tokens)) {
                    titles.add(titleJson(title));
                }
            }
            out.add("titles", wrap("title", titles));
        }
        if (entities.contains("issues")) {
            out.add("issues", wrap("issue", issuesJson(matching(_issues.values(), tokens), owner)));
        }
        if (entities.contains("categories")) {
            out.add("categories", wrap("category", categoriesJson(ids(matching(_categories.values(), tokens)))));
        }
        return out;
    }

    private static List<JsonObject> matching(Iterable<JsonObject> items, List<String> tokens) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            if (matches(item, tokens)) {
                out.add(item);
            }
        }
        return out;
    }

    /** Whether the name or description holds one of the (lower-case) tokens. */
    private static boolean matches(JsonObject item, List<String> tokens) {
        String text = (str(item, "name") + " " + str(item, "description")).toLowerCase(Locale.ROOT);
        for (String token : tokens) {
            if (!token.isEmpty() && text.contains(token)) {
                return true;
            }
        }
        return false;
    }

    // ===========================================================
    // Purchases, products, vouchers
    // ===========================================================

    private static boolean isFree(JsonObject issue) {
        return issue.get("sku").getAsString().isEmpty();
    }

    private Set<String> owned(String owner) {
        return set(_ownedIssues, owner);
    }

    /** Free issues are given; a receipt for a paid one can't be checked with the store here and is refused. */
    private JsonObject acquire(String owner, JsonObject issue) throws Refusal {
        String id = issue.get("id").getAsString();
        if (!isFree(issue) && !owned(owner).contains(id)) {
            throw new Refusal(ACTION_FAILED, "The receipt for " + id + " can't be checked with the store: refused");
        }
        return grant(owner, id);
    }

    private JsonObject acquireWithSubscription(String owner, JsonObject issue) throws Refusal {
        if (!subscribed(owner, issue)) {
            throw new Refusal(ISSUE_NOT_ACQUIRED, "No subscription to the title of " + issue.get("id").getAsString());
        }
        return grant(owner, issue.get("id").getAsString());
    }

    /** The issue becomes its owner's, and goes into the owner's library. */
    private JsonObject grant(String owner, String issueId) {
        owned(owner).add(issueId);
        set(_libraries, owner).add(issueId);
        return new JsonObject();
    }

    /** Whether the issue's title has a subscription product, whose subscribers take it by issue/selectIssue. */
    private boolean acquirableViaSubscription(JsonObject issue) {
        for (String productId : strings(_titles.get(issue.get("titleId").getAsString()).get("products"))) {
            if ("SUBSCRIPTION_PRODUCT".equals(_products.get(productId).get("kind").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private boolean subscribed(String owner, JsonObject issue) {
        for (String productId : set(_ownedSubscriptions, owner)) {
            if (strings(_products.get(productId).get("titles")).contains(issue.get("titleId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The issue, if its owner may read it: free, got, or in a title the owner subscribes to. */
    private JsonObject readable(String owner, String issueId) throws Refusal {
        JsonObject issue = issue(issueId);
        if (!isFree(issue) && !owned(owner).contains(issueId) && !subscribed(owner, issue)) {
            throw new Refusal(ISSUE_NOT_ACQUIRED, "Issue " + issueId + " not acquired");
        }
        return issue;
    }

    private JsonObject subscriptions(String owner, String titleId) {
        List<JsonObject> products = new ArrayList<>();
        for (String productId : set(_ownedSubscriptions, owner)) {
            JsonObject product = _products.get(productId);
            if (titleId == null || strings(product.get("titles")).contains(titleId)) {
                products.add(product);
            }
        }
        return field("products", wrap("product", products));
    }

    private JsonObject products(JsonObject in) {
        List<String> skus = in.has("productSkus") ? strings(in.get("productSkus")) : null;
        List<String> kinds = in.has("productTypes") ? strings(in.get("productTypes")) : null;
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject product : _products.values()) {
            if ((skus == null || skus.contains(product.get("object").getAsString()))
                    && (kinds == null || kinds.contains(product.get("kind").getAsString()))) {
                products.add(product);
            }
        }
        return field("products", wrap("product", products));
    }

    private JsonObject redeem(String owner, String code) throws Refusal {
        JsonObject voucher = code != null ? _vouchers.get(code.trim().toUpperCase(Locale.ROOT)) : null;
        if (voucher == null) {
            throw new Refusal(BAD_VOUCHER_CODE, "Unknown voucher code");
        }
        if (!set(_vouchersUsed, voucher.get("code").getAsString()).add(owner)) {
            throw new Refusal(VOUCHER_ALREADY_USED, "Voucher already used");
        }
        for (String issueId : strings(voucher.get("issueIds"))) {
            grant(owner, issueId);
        }
        set(_ownedSubscriptions, owner).addAll(strings(voucher.get("productIds")));
        return new JsonObject();
    }

    // ===========================================================
    // Sources and issue packages
    // ===========================================================

    private static String sourceId(JsonObject issue) {
        return issue.get("id").getAsString() + "-content";
    }

    /** The source format of an issue's package: the one the catalogue names (a comics issue's), else avemag. */
    private static String format(JsonObject issue) {
        return issue.has("format") ? issue.get("format").getAsString() : "avemag";
    }

    /** A source as the issue lists carry it: no URL, which only the source calls give. */
    private JsonObject sourceInfo(JsonObject issue) {
        JsonObject source = field("id", sourceId(issue));
        source.addProperty("type", "CONTENT");
        source.addProperty("kind", "SINGLE_PART");
        source.addProperty("format", format(issue));
        source.addProperty("screenDensity", "hdpi");
        source.addProperty("screenSize", "large");
        source.addProperty("version", 1);
        byte[] bytes = packageBytes(issue);
        if (bytes != null) {
            source.addProperty("filesize", bytes.length);
            source.addProperty("hash", md5(bytes));
        }
        return source;
    }

    private JsonObject sourceJson(JsonObject issue, String baseUrl) throws Refusal {
        if (packageBytes(issue) == null) {
            throw new Refusal(NO_SOURCE_FOUND, "No package for " + issue.get("id").getAsString());
        }
        JsonObject source = sourceInfo(issue);
        source.addProperty("url", downloadUrl(issue, baseUrl));
        return source;
    }

    private JsonObject legacySource(JsonObject issue, String baseUrl) throws Refusal {
        JsonObject source = sourceJson(issue, baseUrl);
        JsonObject out = copy(source, "hash", "filesize");
        out.addProperty("applicationId", KioskServer.APP_CERTIFICATE);
        out.addProperty("source", source.get("url").getAsString());
        out.addProperty("kind", "DEFAULT");
        return out;
    }

    private String downloadUrl(JsonObject issue, String baseUrl) {
        String path = issue.get("id").getAsString() + "/" + sourceId(issue);
        return baseUrl + KioskServer.PACKAGE_PATH + path + ".zip?key=" + downloadKey(path);
    }

    /**
     * Ties a download URL to the issue and source it was given for, so only given URLs download; the
     * same over restarts of the server (a backend keeps its key), as the app keeps the URLs it got.
     */
    private String downloadKey(String path) {
        return sha256(_dataDir.getAbsolutePath() + "/" + path).substring(0, 32);
    }

    /** The package of /packages/<issueId>/<sourceId>.zip?key=.., or null when the URL wasn't given. */
    synchronized byte[] download(String path, String key) {
        String[] parts = path.split("/");
        JsonObject issue = parts.length == 2 ? _issues.get(parts[0]) : null;
        if (issue == null || !parts[1].equals(sourceId(issue) + ".zip") || key == null
                || !key.equals(downloadKey(parts[0] + "/" + sourceId(issue)))) {
            return null;
        }
        return packageBytes(issue);
    }

    /** The issue's package, made larger by the issue's padding (bytes) when it has one. */
    private byte[] packageBytes(JsonObject issue) {
        String name = issue.get("package").getAsString();
        int padding = issue.has("padding") ? issue.get("padding").getAsInt() : 0;
        String key = name + "+" + padding;
        if (!_packages.containsKey(key)) {
            byte[] bytes = null;
            try {
                bytes = Placeholders.issuePackage(new File(new File(_dataDir, "packages"), name), padding);
            } catch (IOException e) {
                // No such package: its issue has no source.
            }
            _packages.put(key, bytes);
        }
        return _packages.get(key);
    }

    // ===========================================================
    // The search URL (plain JSON, token in the query)
    // ===========================================================

    synchronized boolean hasSession(String token) {
        return token != null && _sessions.containsKey(token);
    }

    static JsonArray searchFields() {
        JsonArray fields = new JsonArray();
        for (String field : new String[]{"name", "description", "title_name", "publication_date"}) {
            fields.add(field);
        }
        return fields;
    }

    /** Issues whose name or description holds a word of the query, as SearchIssuesResponse reads them. */
    synchronized JsonObject searchIssuesContent(JsonObject body) {
        List<String> tokens = queryTokens(body);
        List<JsonObject> found = matching(_issues.values(), tokens);
        JsonArray hits = new JsonArray();
        for (JsonObject issue : searchPage(found, body)) {
            String id = issue.get("id").getAsString();
            JsonObject hit = copy(issue, "id", "name", "description");
            hit.addProperty("publication_date", issue.get("publicationDate").getAsString());
            hit.add("cover_id", array("img-" + id + "-cover"));
            hit.add("title_name", field("default", _titles.get(issue.get("titleId").getAsString()).get("name").getAsString()));
            JsonObject content = field("zave_id", sourceId(issue));
            content.addProperty("reader_id", READER_ID);
            content.addProperty("num_pages", pageTitles(issue).size());
            content.addProperty("is_default", true);
            JsonObject info = field("format", format(issue));
            info.addProperty("type", "CONTENT");
            info.addProperty("kind", "DEFAULT");
            content.add("_info", info);
            hit.add("_contains", array(content));
            hits.add(hit);
        }
        return field("issues", total(found.size(), hits));
    }

    /** Pages of one issue (its package's article titles) holding a word of the query. */
    synchronized JsonObject searchPagesContent(JsonObject body) {
        JsonObject issue = _issues.get(str(body, "issue_id"));
        List<String> tokens = queryTokens(body);
        List<JsonObject> found = new ArrayList<>();
        List<String> titles = issue != null ? pageTitles(issue) : Collections.<String>emptyList();
        for (int page = 0; page < titles.size(); page++) {
            String line = titles.get(page);
            if (matches(field("name", line), tokens)) {
                JsonObject hit = field("_lines", array(line));
                hit.add("thumbnail_id", array(issue.get("id").getAsString() + "-page-" + (page + 1)));
                hit.addProperty("_deeplink", "issue?id=" + issue.get("id").getAsString() + "&reader=" + READER_ID + "&page=" + (page + 1));
                found.add(hit);
            }
        }
        JsonArray hits = new JsonArray();
        for (JsonObject hit : searchPage(found, body)) {
            hits.add(hit);
        }
        return field("pages", total(found.size(), hits));
    }

    private List<String> pageTitles(JsonObject issue) {
        List<String> titles = new ArrayList<>();
        try {
            File content = new File(new File(new File(_dataDir, "packages"), issue.get("package").getAsString()), "content.xml");
            Matcher matcher = ARTICLE_TITLE.matcher(new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8));
            while (matcher.find()) {
                titles.add(matcher.group(1));
            }
        } catch (IOException e) {
            // No package content: no pages.
        }
        return titles;
    }

    private static List<String> queryTokens(JsonObject body) {
        String query = str(body, "query");
        return query == null ? Collections.<String>emptyList() : Arrays.asList(query.toLowerCase(Locale.ROOT).split("\\s+"));
    }

    private static <T> List<T> searchPage(List<T> items, JsonObject body) {
        int from = Math.min(Math.max(0, intParam(body, "from", 0)), items.size());
        int size = intParam(body, "size", 0);
        return items.subList(from, size > 0 ? Math.min(items.size(), from + size) : items.size());
    }

    private static JsonObject total(int total, JsonArray hits) {
        JsonObject out = new JsonObject();
        out.addProperty("total", total);
        out.add("hits", hits);
        return out;
    }

    // ===========================================================
    // Helpers
    // ===========================================================

    private static JsonObject find(Map<String, JsonObject> items, String id, int status, String what) throws Refusal {
        JsonObject item = id != null ? items.get(id) : null;
        if (item == null) {
            throw new Refusal(status, "No " + what + " " + id);
        }
        return item;
    }

    /** The items of these ids, leaving out unknown ids. */
    private static List<JsonObject> known(Map<String, JsonObject> items, Iterable<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            if (items.containsKey(id)) {
                out.add(items.get(id));
            }
        }
        return out;
    }

    /** A parameter as text; null when absent or JSON null. */
    private static String str(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int intParam(JsonObject in, String key, int defaultValue) {
        return (int) longParam(in, key, defaultValue);
    }

    private static long longParam(JsonObject in, String key, long defaultValue) {
        try {
            return in.has(key) ? new BigInteger(str(in, key)).longValue() : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** A list of ids sent as a JSON array or as one "a;b" string. */
    private static List<String> strings(JsonElement value) {
        List<String> out = new ArrayList<>();
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                out.add(element.getAsString());
            }
        } else if (value != null && !value.isJsonNull() && !value.getAsString().isEmpty()) {
            out.addAll(Arrays.asList(value.getAsString().split(";")));
        }
        return out;
    }

    private static List<String> ids(List<JsonObject> items) {
        List<String> out = new ArrayList<>();
        for (JsonObject item : items) {
            out.add(item.get("id").getAsString());
        }
        return out;
    }

    /** The page that "limit" and "offset" ask for; all of it without a limit. */
    private static <T> List<T> page(List<T> items, JsonObject in) {
        int offset = Math.min(Math.max(0, intParam(in, "offset", 0)), items.size());
        int limit = intParam(in, "limit", 0);
        return items.subList(offset, limit > 0 ? Math.min(items.size(), offset + limit) : items.size());
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(key, set);
        }
        return set;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                out.add(key, from.get(key));
            }
        }
        return out;
    }

    private static JsonObject field(String key, Object value) {
        JsonObject out = new JsonObject();
        if (value instanceof JsonElement) {
            out.add(key, (JsonElement) value);
        } else {
            out.addProperty(key, (String) value);
        }
        return out;
    }

    private static JsonArray array(Object item) {
        JsonArray array = new JsonArray();
        if (item instanceof JsonElement) {
            array.add((JsonElement) item);
        } else {
            array.add((String) item);
        }
        return array;
    }

    /** [{"name": item}, ...], the wrapped form of the app's lists. */
    private static JsonArray wrap(String name, List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(field(name, item));
        }
        return array;
    }

    private static JsonObject wrapAll(String listName, String name, List<JsonObject> items) {
        return field(listName, wrap(name, items));
    }

    private static String md5(byte[] bytes) {
        return hex("MD5", bytes);
    }

    private static String sha256(String text) {
        return hex("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(String algorithm, byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return String.format("%0" + digest.getDigestLength() * 2 + "x", new BigInteger(1, digest.digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
