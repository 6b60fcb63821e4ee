package com.zenderex.onefivexduplicatexapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenderex.onefivexduplicatexapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/** Page 1: lists the groups of files with the same content among the scanned types. */
public class DuplicateFileFragment extends Fragment {
    private ListView duplicateList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_duplicates, container, false);
        duplicateList = view.findViewById(R.id.duplicateList);
        duplicateList.setEmptyView(view.findViewById(R.id.emptyText));
        return view;
    }

    /**
     * Groups the collected files of the given types by size, then the files that share a size by
     * the digest of their content, and lists each group of two or more, one path a line. A new
     * scan replaces the last result.
     */
    public void scanForDuplicates(HashMap<String, ArrayList<File>> listHashMap, ArrayList<Integer> typeList) {
        HashMap<Long, ArrayList<File>> sameSize = new HashMap<>();
        for (Integer type : typeList)
            for (File file : listHashMap.get(type.toString()))
                addToGroup(sameSize, file.length(), file);

        HashMap<String, ArrayList<File>> sameContent = new HashMap<>();
        for (ArrayList<File> group : sameSize.values())
            if (group.size() > 1)
                for (File file : group)
                    addToGroup(sameContent, digest(file), file);

        ArrayList<String> duplicates = new ArrayList<>();
        for (ArrayList<File> group : sameContent.values())
            if (group.size() > 1)
                duplicates.add(TextUtils.join("\n", group));
        duplicateList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, duplicates));
    }

    private static <K> void addToGroup(HashMap<K, ArrayList<File>> groups, K key, File file) {
        if (!groups.containsKey(key))
            groups.put(key, new ArrayList<>());
        groups.get(key).add(file);
    }

    /** The SHA-256 of the file's content; a file that can't be read gets its own path, so it matches none. */
    private static String digest(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; )
                messageDigest.update(buffer, 0, read);
            return new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (IOException | NoSuchAlgorithmException e) {
            return file.getPath();
        }
    }
}
