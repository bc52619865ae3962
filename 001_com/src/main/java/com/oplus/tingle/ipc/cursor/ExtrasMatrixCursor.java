/*
 * Single-column MatrixCursor whose getExtras returns whatever Bundle was stored in the public
 * extras field, which is null until assigned.
 */
package com.oplus.tingle.ipc.cursor;

import android.database.MatrixCursor;
import android.os.Bundle;

public final class ExtrasMatrixCursor extends MatrixCursor {

  public Bundle extras;

  public ExtrasMatrixCursor(String[] columnNames) {
    super(columnNames);
  }

  @Override
  public final Bundle getExtras() {
    return extras;
  }

  public static volatile ExtrasMatrixCursor INSTANCE = null;

  public static final String[] COLUMNS = {"col"};
}
