/*
 * Keeps the ids of messages that have been read as a list of Integer values, and stores such an
 * object with Java serialization in a cache-directory file named by FILE_NAME. Callers mark ids
 * with setRead, test them with isRead, and call saveObject to persist the bean. readObject gives
 * back an empty bean when the file is missing or cannot be read, and removeObject deletes the
 * file.
 */
package com.welleno.wawuworkers.bean;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class MessageReadBean implements Serializable {

  /** 文件名 */
  private static final String FILE_NAME = "records";

  private ArrayList<Integer> records = new ArrayList<>();

  /**
   * Returns false on a null or empty list; otherwise it scans in order, comparing each stored
   * Integer to id by unboxed value.
   */
  public boolean isRead(int id) {

    if (records == null || records.size() <= 0) {
      return false;
    }

    for (Integer integer : records) {
      if (integer == id) {
        return true;
      }
    }

    return false;
  }

  /**
   * Adds itemId only when no equal entry exists, so the list holds no duplicates; a null id is
   * matched against null entries and is stored at most once.
   */
  public void setRead(Integer itemId) {
    if (records == null) {
      records = new ArrayList<Integer>();
    }

    if (records.size() != 0) {
      boolean containAlready = false;
      for (Integer x : records) {
        if (x != null ? x.equals(itemId) : itemId == null) {
          containAlready = true;
          break;
        }
      }
      if (!containAlready) {
        records.add(itemId);
      }

    } else {
      records.add(itemId);
    }

  }

  /**
   * Applies the same duplicate-free insert as setRead, with no file access of its own.
   */
  public void setReadAutoSave(Integer itemId) {
    if (records == null) {
      records = new ArrayList<Integer>();
    }

    if (records.size() != 0) {
      boolean containAlready = false;
      for (Integer x : records) {
        if (x != null ? x.equals(itemId) : itemId == null) {
          containAlready = true;
          break;
        }
      }
      if (!containAlready) {
        records.add(itemId);
      }

    } else {
      records.add(itemId);
    }

  }

  // 保存object对象
  public static void saveObject(Context context, Serializable ser) {
    if (ser == null) {
      return;
    }

    // The old file is deleted first, and deleted again if writing throws, so no partly written
    // record is left behind.
    File file = new File(context.getCacheDir(),
        FILE_NAME);
    if (file.exists()) {
      file.delete();
    }
    ObjectOutputStream out = null;
    DataOutputStream outStr = null;
    try {
      outStr = new DataOutputStream(new FileOutputStream(file));
      out = new ObjectOutputStream(outStr);
      out.writeObject(ser);
    } catch (Exception e) {
      file.delete();
    } finally {
      // Each stream is closed in its own try so that a failure closing one does not skip the
      // other.
      if (outStr != null) {
        try {
          outStr.close();
        } catch (Exception e) {
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) {
        }
      }
    }
  }

  // 读取保存的object对象
  public static MessageReadBean readObject(Context context) {
    // Any exception while opening or reading, such as a missing file, is swallowed and leaves
    // received null.
    File file = new File(context.getCacheDir(),
        FILE_NAME);
    ObjectInputStream in = null;
    DataInputStream inStr = null;
    Object received = null;
    try {
      inStr = new DataInputStream(new FileInputStream(file));
      in = new ObjectInputStream(inStr);
      received = in.readObject();
    } catch (Exception e) {
    } finally {
      if (inStr != null) {
        try {
          inStr.close();
        } catch (IOException e) {
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }

    }
    MessageReadBean bean = (MessageReadBean) received;
    // A null result becomes a fresh empty bean, so a missing or unreadable file gives the caller
    // an empty record instead of null.
    if (bean == null) {
      bean = new MessageReadBean();
    }

    return bean;
  }

  /**
   * After the delete, readObject finds no file and returns an empty bean.
   */
  public static void removeObject(Context context) {
    File file = new File(context.getCacheDir(),
        FILE_NAME);
    file.delete();
  }

}
