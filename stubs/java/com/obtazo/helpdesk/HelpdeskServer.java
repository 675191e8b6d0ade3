/*
 * Stand-in: a small local replacement for the outside helpdesk service (its ticket API v2), the
 * translation service and the error-report service, for runs and tests on this machine. Plain JDK
 * HTTP server + Gson, bound to 127.0.0.1, everything kept in memory.
 *
 *   POST /api/v2/tickets                     create (JSON or multipart form), 201 | 400
 *   PUT  /api/v2/tickets/{id}                update, 200 | 400 | 404
 *   GET  /api/v2/tickets?email=&updated_since=&page=&per_page=   newest first, paged
 *   GET  /api/v2/tickets/{id}                view, 200 | 404
 *   GET  /api/v2/tickets/{id}/conversations?page=&per_page=      oldest first, paged
 *   POST /api/v2/tickets/{id}/notes          {"body", "private" (default true), "user_id"}
 *   POST /api/v2/tickets/{id}/reply          an agent's public reply {"body"}
 *   POST /translate?to=en                    [{"text"}] -> [{"translations": [{"text", "to"}]}]
 *   POST /errorreport                        records the body, 201
 * Paged lists carry a "link" header <URL/api/v2/...?page=N&per_page=M>; rel="next" while more remain.
 */
package com.obtazo.helpdesk;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpdeskServer {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern TICKET_PATH = Pattern.compile("^/api/v2/tickets(?:/(\\d+)(?:/(conversations|notes|reply))?)?/?$");
    private static final long AGENT_USER_ID = 1L;

    private final HttpServer mServer;
    private final int mDefaultPerPage;
    private final Gson mGson = new Gson();

    private final Map<Long, JsonObject> mTickets = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> mConversations = new HashMap<>();
    private final Map<String, Long> mRequesterIds = new HashMap<>();
    private final List<String> mErrorReports = new ArrayList<>();
    private long mNextTicketId = 1;
    private long mNextConversationId = 1;
    private long mNextUserId = 1000;
    private long mLastUpdate = 0;

    private HelpdeskServer(int port, int defaultPerPage) throws IOException {
        mDefaultPerPage = defaultPerPage;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/api/v2/tickets", this::handleTickets);
        mServer.createContext("/translate", this::handleTranslate);
        mServer.createContext("/errorreport", this::handleErrorReport);
        mServer.setExecutor(Executors.newCachedThreadPool());
    }

    public static HelpdeskServer start(int port, int defaultPerPage) throws IOException {
        HelpdeskServer server = new HelpdeskServer(port, defaultPerPage);
        server.mServer.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized List<String> getErrorReports() {
        return new ArrayList<>(mErrorReports);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HelpdeskServer server = start(port, 30);
        System.out.println("Helpdesk replacement running at " + server.getUrl());
    }

    // ---- tickets ----

    private void handleTickets(HttpExchange exchange) throws IOException {
        try {
            Matcher m = TICKET_PATH.matcher(exchange.getRequestURI().getPath());
            String method = exchange.getRequestMethod();
            if (!m.matches()) {
                sendError(exchange, 404, "Not found");
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (m.group(1) == null) {
                if ("POST".equals(method)) {
                    createTicket(exchange);
                } else if ("GET".equals(method)) {
                    listTickets(exchange, query);
                } else {
                    sendError(exchange, 405, "Method not allowed");
                }
                return;
            }
            long id = Long.parseLong(m.group(1));
            String sub = m.group(2);
            synchronized (this) {
                if (!mTickets.containsKey(id)) {
                    sendError(exchange, 404, "Ticket " + id + " not found");
                    return;
                }
            }
            if (sub == null && "GET".equals(method)) {
                synchronized (this) {
                    send(exchange, 200, mTickets.get(id), null);
                }
            } else if (sub == null && "PUT".equals(method)) {
                updateTicket(exchange, id);
            } else if ("conversations".equals(sub) && "GET".equals(method)) {
                listConversations(exchange, id, query);
            } else if ("notes".equals(sub) && "POST".equals(method)) {
                addConversation(exchange, id, false);
            } else if ("reply".equals(sub) && "POST".equals(method)) {
                addConversation(exchange, id, true);
            } else {
                sendError(exchange, 405, "Method not allowed");
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, "Bad request: " + e);
        } finally {
            exchange.close();
        }
    }

    private void createTicket(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        JsonObject input = contentType != null && contentType.startsWith("multipart/form-data")
                ? parseMultipart(body, contentType)
                : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();

        JsonArray errors = validate(input, true);
        if (errors.size() > 0) {
            sendValidationError(exchange, errors);
            return;
        }

        JsonObject ticket;
        synchronized (this) {
            ticket = new JsonObject();
            long id = mNextTicketId++;
            ticket.addProperty("id", id);
            ticket.addProperty("priority", 1);
            ticket.addProperty("status", 2);
            ticket.add("group_id", null);
            ticket.addProperty("type", (String) null);
            ticket.add("tags", new JsonArray());
            ticket.add("cc_emails", new JsonArray());
            ticket.add("custom_fields", new JsonObject());
            ticket.add("attachments", new JsonArray());
            ticket.addProperty("created_at", now());
            merge(ticket, input);
            String email = ticket.get("email").getAsString().toLowerCase(Locale.ROOT);
            Long requesterId = mRequesterIds.get(email);
            if (requesterId == null) {
                requesterId = mNextUserId++;
                mRequesterIds.put(email, requesterId);
            }
            ticket.addProperty("requester_id", requesterId);
            mTickets.put(id, ticket);
            mConversations.put(id, new ArrayList<JsonObject>());
        }
        send(exchange, 201, ticket, null);
    }

    private void updateTicket(HttpExchange exchange, long id) throws IOException {
        JsonObject input = new JsonParser().parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray errors = validate(input, false);
        if (errors.size() > 0) {
            sendValidationError(exchange, errors);
            return;
        }
        JsonObject ticket;
        synchronized (this) {
            ticket = mTickets.get(id);
            input.remove("email"); // the requester stays the same
            merge(ticket, input);
        }
        send(exchange, 200, ticket, null);
    }

    /**
     * Copies the writable fields over, keeps id and requester_id, and renders description_text.
     */
    private void merge(JsonObject ticket, JsonObject input) {
        for (Map.Entry<String, JsonElement> entry : input.entrySet()) {
            String key = entry.getKey();
            if (key.equals("id") || key.equals("requester_id") || key.equals("attachments") && entry.getValue().isJsonNull()) {
                continue;
            }
            ticket.add(key, entry.getValue());
        }
        if (ticket.has("description") && !ticket.get("description").isJsonNull()) {
            ticket.addProperty("description_text", htmlToText(ticket.get("description").getAsString()));
        }
        ticket.addProperty("updated_at", now());
    }

    /**
     * On create every required field is checked; on update only those given.
     */
    private JsonArray validate(JsonObject input, boolean create) {
        JsonArray errors = new JsonArray();
        if (create || input.has("email")) {
            String email = getString(input, "email");
            if (email == null || email.trim().isEmpty()) {
                addError(errors, "email", "It should be a valid email address", "missing_field");
            } else if (!EMAIL.matcher(email.trim()).matches()) {
                addError(errors, "email", "It should be a valid email address", "invalid_value");
            }
        }
        for (String field : new String[]{"subject", "description"}) {
            if (create || input.has(field)) {
                String value = getString(input, field);
                if (value == null || value.trim().isEmpty()) {
                    addError(errors, field, "It should not be blank", "missing_field");
                }
            }
        }
        for (String field : new String[]{"status", "priority", "group_id"}) {
            String value = getString(input, field);
            if (value != null && !value.matches("-?\\d+")) {
                addError(errors, field, "It should be a number", "datatype_mismatch");
            }
        }
        return errors;
    }

    private void listTickets(HttpExchange exchange, Map<String, String> query) throws IOException {
        String email = query.get("email");
        String updatedSince = query.get("updated_since");
        List<JsonObject> found = new ArrayList<>();
        synchronized (this) {
            for (JsonObject ticket : mTickets.values()) {
                if (email != null && !email.equalsIgnoreCase(getString(ticket, "email"))) {
                    continue;
                }
                if (updatedSince != null && getString(ticket, "updated_at").compareTo(updatedSince) < 0) {
                    continue;
                }
                found.add(ticket);
            }
        }
        Collections.reverse(found);
        Map<String, String> keep = new LinkedHashMap<>();
        if (email != null) {
            keep.put("email", email);
        }
        if (updatedSince != null) {
            keep.put("updated_since", updatedSince);
        }
        sendPage(exchange, found, query, "api/v2/tickets", keep);
    }

    private void listConversations(HttpExchange exchange, long id, Map<String, String> query) throws IOException {
        List<JsonObject> conversations;
        synchronized (this) {
            conversations = new ArrayList<>(mConversations.get(id));
        }
        sendPage(exchange, conversations, query, "api/v2/tickets/" + id + "/conversations", new LinkedHashMap<String, String>());
    }

    private void addConversation(HttpExchange exchange, long ticketId, boolean agentReply) throws IOException {
        JsonObject input = new JsonParser().parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String body = getString(input, "body");
        if (body == null || body.trim().isEmpty()) {
            JsonArray errors = new JsonArray();
            addError(errors, "body", "It should not be blank", "missing_field");
            sendValidationError(exchange, errors);
            return;
        }
        JsonObject conversation = new JsonObject();
        synchronized (this) {
            JsonObject ticket = mTickets.get(ticketId);
            long requesterId = ticket.get("requester_id").getAsLong();
            long userId = agentReply ? AGENT_USER_ID
                    : input.has("user_id") && !input.get("user_id").isJsonNull() ? input.get("user_id").getAsLong() : requesterId;
            boolean isPrivate = !agentReply && (!input.has("private") || input.get("private").getAsBoolean());
            conversation.addProperty("id", mNextConversationId++);
            conversation.addProperty("ticket_id", ticketId);
            conversation.addProperty("body", body);
            conversation.addProperty("body_text", htmlToText(body));
            conversation.addProperty("user_id", userId);
            conversation.addProperty("private", isPrivate);
            conversation.addProperty("incoming", userId == requesterId);
            conversation.addProperty("created_at", now());
            mConversations.get(ticketId).add(conversation);
            ticket.addProperty("updated_at", now());
        }
        send(exchange, 201, conversation, null);
    }

    private void sendPage(HttpExchange exchange, List<JsonObject> items, Map<String, String> query, String path, Map<String, String> keep) throws IOException {
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        int perPage = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : mDefaultPerPage;
        if (page < 1 || perPage < 1) {
            sendError(exchange, 400, "page and per_page must be positive");
            return;
        }
        int from = (int) Math.min((long) (page - 1) * perPage, items.size());
        int to = Math.min(from + perPage, items.size());
        JsonArray array = new JsonArray();
        for (JsonObject item : items.subList(from, to)) {
            array.add(item);
        }
        String link = null;
        if (to < items.size()) {
            StringBuilder next = new StringBuilder(getUrl()).append(path).append('?');
            // Values go in as they are (no percent-encoding), since the client splits the link on
            // '&' and '=' without decoding.
            for (Map.Entry<String, String> entry : keep.entrySet()) {
                next.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            next.append("page=").append(page + 1).append("&per_page=").append(perPage);
            link = "<" + next + ">; rel=\"next\"";
        }
        send(exchange, 200, array, link);
    }

    // ---- translation and error reports ----

    private void handleTranslate(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "Method not allowed");
                return;
            }
            String to = parseQuery(exchange.getRequestURI().getRawQuery()).get("to");
            JsonArray input = new JsonParser().parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            JsonArray output = new JsonArray();
            for (JsonElement element : input) {
                JsonObject translation = new JsonObject();
                // Each text comes back unchanged as its own translation, tagged with the target
                // language from the "to" query parameter (or "en" when it is absent). A real
                // translation service would return the text rendered in that target language.
                translation.addProperty("text", getString(element.getAsJsonObject(), "text"));
                translation.addProperty("to", to != null ? to : "en");
                JsonArray translations = new JsonArray();
                translations.add(translation);
                JsonObject result = new JsonObject();
                result.add("translations", translations);
                output.add(result);
            }
            send(exchange, 200, output, null);
        } catch (RuntimeException e) {
            sendError(exchange, 400, "Bad request: " + e);
        } finally {
            exchange.close();
        }
    }

    private void handleErrorReport(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "Method not allowed");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                mErrorReports.add(body);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("received", true);
            send(exchange, 201, answer, null);
        } finally {
            exchange.close();
        }
    }

    // ---- helpers ----

    /**
     * Reads a multipart/form-data body into a ticket JSON object: plain fields, tags[] and
     * cc_emails[] as arrays, custom_fields[x] into custom_fields, and attachments[] as
     * {name, content_type, size}.
     */
    private JsonObject parseMultipart(byte[] body, String contentType) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject result = new JsonObject();
        JsonObject customFields = new JsonObject();
        JsonArray attachments = new JsonArray();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break; // closing delimiter
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (fileName != null) {
                Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
                JsonObject attachment = new JsonObject();
                attachment.addProperty("name", fileName);
                attachment.addProperty("content_type", tm.find() ? tm.group(1).trim() : "application/octet-stream");
                attachment.addProperty("size", contentEnd - contentStart);
                attachments.add(attachment);
            } else if (name != null) {
                String value = new String(body, contentStart, contentEnd - contentStart, StandardCharsets.UTF_8);
                if (name.endsWith("[]")) {
                    String key = name.substring(0, name.length() - 2);
                    if (!result.has(key)) {
                        result.add(key, new JsonArray());
                    }
                    result.getAsJsonArray(key).add(value);
                } else if (name.startsWith("custom_fields[") && name.endsWith("]")) {
                    customFields.addProperty(name.substring("custom_fields[".length(), name.length() - 1), value);
                } else if (value.matches("-?\\d+") && (name.equals("status") || name.equals("priority") || name.equals("group_id"))) {
                    result.addProperty(name, Long.valueOf(value));
                } else {
                    result.addProperty(name, value);
                }
            }
            pos = next;
        }
        result.add("custom_fields", customFields);
        result.add("attachments", attachments);
        return result;
    }

    private static String headerParam(String headers, String param) {
        Matcher m = Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
        return query;
    }

    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static void addError(JsonArray errors, String field, String message, String code) {
        JsonObject error = new JsonObject();
        error.addProperty("field", field);
        error.addProperty("message", message);
        error.addProperty("code", code);
        errors.add(error);
    }

    private static String htmlToText(String html) {
        return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ")
                .replace("&amp;", "&").trim();
    }

    /**
     * ISO-8601 UTC time, strictly increasing, so "updated since" and ordering are well defined.
     */
    private synchronized String now() {
        mLastUpdate = Math.max(mLastUpdate + 1, System.currentTimeMillis());
        return Instant.ofEpochMilli(mLastUpdate).toString();
    }

    private void sendValidationError(HttpExchange exchange, JsonArray errors) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("description", "Validation failed");
        answer.add("errors", errors);
        send(exchange, 400, answer, null);
    }

    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("description", message);
        send(exchange, code, answer, null);
    }

    private void send(HttpExchange exchange, int code, JsonElement json, String link) throws IOException {
        byte[] bytes = mGson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (link != null) {
            exchange.getResponseHeaders().set("link", link);
        }
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
