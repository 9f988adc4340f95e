package com.elnelin.maahadi.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the institute's server, which can't be had here. It serves school.example,
 * school-server.example and school-portal.example (stubs/hosts maps them to this machine) over
 * HTTPS on 127.0.0.1:443, with the certificate that the build makes. Every page is a POST of form
 * fields, answered with a JSON array worked out from this stand-in's own data and the request.
 */
public class InstituteServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * "Students" by device id, each with its own fields and its "Payments", "Attendance" and
     * "Marks"; then "News", "Lectures", "Forms", "Questions" and "Junction", shared by all. Each
     * payment, attendance, mark and news row carries its "ChangedAt" time.
     */
    public final JSONObject data;
    private final HttpsServer server;

    public InstituteServer(String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stubs/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/.androiddd/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        try {
            reply = answer(path.substring(path.lastIndexOf('/') + 1), form).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    synchronized JSONArray answer(String page, Map<String, String> form) throws JSONException {
        JSONObject student = data.getJSONObject("Students").optJSONObject(String.valueOf(form.get("studentImei")));
        JSONArray reply = new JSONArray();
        switch (page) {
            case "ValidateUser.php":
                // The student's own fields, without the lists of rows; nothing for an unknown device.
                if (student != null) {
                    JSONObject row = new JSONObject();
                    for (Iterator<String> keys = student.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (!(student.get(key) instanceof JSONArray)) row.put(key, student.get(key));
                    }
                    reply.put(row);
                }
                return reply;
            case "LoadStudentPayments.php":
                return studentRows(student, "Payments");
            case "LoadStudentAttendance.php":
                return studentRows(student, "Attendance");
            case "LoadStudentMarks.php":
                return studentRows(student, "Marks");
            case "LoadNewsUpdates.php":
                return data.getJSONArray("News");
            case "LoadLectures.php":
                return matching("Lectures", "LectureSubject", form.get("Subject"));
            case "LoadTestsForms.php":
                return matching("Forms", "FormSubject", form.get("Subject"));
            case "LoadQuestionsOfFormJunction.php":
                return matching("Junction", "TheFormID", form.get("TestFormID"));
            case "LoadPreviousQuestions.php":
                // The questions linked to the form, their options sent as JSON object text.
                JSONArray links = matching("Junction", "TheFormID", form.get("TestFormID"));
                JSONArray questions = data.getJSONArray("Questions");
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject question = questions.getJSONObject(i);
                    for (int j = 0; j < links.length(); j++) {
                        if (links.getJSONObject(j).getLong("TheQuestionID") == question.getLong("QuestionID")) {
                            reply.put(new JSONObject(question.toString()).put("TheWrongAnswers", question.get("TheWrongAnswers").toString()));
                            break;
                        }
                    }
                }
                return reply;
            case "FetchDataUpdates.php":
                return reply.put(new JSONObject()
                        .put("p", newestAfter(studentRows(student, "Payments"), form.get("PaymentsFinalUpdate")))
                        .put("a", newestAfter(studentRows(student, "Attendance"), form.get("AttendanceFinalUpdate")))
                        .put("m", newestAfter(studentRows(student, "Marks"), form.get("MarksFinalUpdate")))
                        .put("n", newestAfter(data.getJSONArray("News"), form.get("NewsFinalUpdate"))));
            default:
                return reply;
        }
    }

    private JSONArray studentRows(JSONObject student, String section) throws JSONException {
        return student == null ? new JSONArray() : student.getJSONArray(section);
    }

    private JSONArray matching(String table, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table), result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get(key)).equals(value)) result.put(rows.getJSONObject(i));
        }
        return result;
    }

    /**
     * The newest "ChangedAt" of the rows when it is later than the time sent, else "0". Both are
     * "yyyy-MM-dd HH:mm:ss", so they compare as text.
     */
    private String newestAfter(JSONArray rows, String lastSeen) throws JSONException {
        String newest = String.valueOf(lastSeen);
        for (int i = 0; i < rows.length(); i++) {
            String changedAt = rows.getJSONObject(i).getString("ChangedAt");
            if (changedAt.compareTo(newest) > 0) newest = changedAt;
        }
        return newest.equals(String.valueOf(lastSeen)) ? "0" : newest;
    }

    public void stop() {
        server.stop(0);
    }
}
