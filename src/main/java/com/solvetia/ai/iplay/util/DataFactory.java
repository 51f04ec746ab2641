/*
 * Turns JSON text into objects with Gson. It can return a single object of a given class, a
 * fixed-size List backed by an array, or an ArrayList built by first parsing plain JsonObjects and
 * then converting each to the element type.
 */
package com.solvetia.ai.iplay.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataFactory {

    public static Object getInstanceByJson(Class<?> clazz, String jsonStr) {
        Gson gson = new Gson();
        Object object = gson.fromJson(jsonStr, clazz);
        return object;
    }

    public static <T> List<T> jsonToList(String json, Class<T[]> classOfT){
        T[] mt = new Gson().fromJson(json, classOfT);
        // Arrays.asList wraps the array, so the list has a fixed size and add or remove throw.
        return Arrays.asList(mt);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Object> ArrayList<T> jsonToArrayList(String json, Class<T> classO){
        // Parsing to JsonObject first works around type erasure: a TypeToken for ArrayList<T>
        // cannot know T at run time, so each element is converted with the concrete class instead.
        Type listType = new TypeToken<ArrayList<JsonObject>>(){}.getType();
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(json, listType);
        ArrayList<T> arrayList = new ArrayList<>();
        for(JsonObject jsonObject : jsonObjects){
            arrayList.add(new Gson().fromJson(jsonObject, classO));
        }
        return arrayList;
    }
}
