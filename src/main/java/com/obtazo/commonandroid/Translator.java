package com.obtazo.commonandroid;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Translates texts to English through the translation service at Configuration.URL_TRANSLATOR.
 * Request: POST URL?to=en with [{"text": "..."}, ...]. Response: one entry per text, in order,
 * [{"translations": [{"text": "...", "to": "en"}]}, ...].
 */
public class Translator {

    private static final String TARGET_LANGUAGE = "en";

    public static class TranslationResult {
        @SerializedName("translations")
        private List<Translation> translations;

        public List<Translation> getTranslations() {
            return translations;
        }
    }

    public static class Translation {
        @SerializedName("text")
        private String text;

        @SerializedName("to")
        private String to;

        public String getText() {
            return text;
        }

        public String getTo() {
            return to;
        }
    }

    /**
     * Returns the service's raw JSON answer. Runs on the calling thread; throws IOException when
     * the service cannot be reached or answers with an error.
     */
    public static String translate(List<String> texts) throws IOException {
        JsonArray request = new JsonArray();
        for (String text : texts) {
            JsonObject item = new JsonObject();
            item.addProperty("text", text);
            request.add(item);
        }

        HttpUrl url = HttpUrl.get(Configuration.URL_TRANSLATOR).newBuilder()
                .addQueryParameter("to", TARGET_LANGUAGE).build();
        try (Response response = OkHttpClientManager.postSync(url.toString(), null, new Gson().toJson(request))) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Translation failed: HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    public static List<TranslationResult> toResult(String json) {
        return new Gson().fromJson(json, new TypeToken<List<TranslationResult>>() {}.getType());
    }
}
