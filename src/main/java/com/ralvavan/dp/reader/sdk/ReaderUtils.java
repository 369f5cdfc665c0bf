/*
 * Converts model readers into SDK Reader snapshots, mapping type strings and orientation strings
 * to the integer codes the SDK exposes, and expanding integer type codes back to enum values for
 * filtering. getReaderType and getReaderTypes are inverses over the codes 0, 1 and 2.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;

import java.util.ArrayList;
import java.util.List;

class ReaderUtils {

    public static ReaderManagerService.Reader fromReader(Reader reader) {
        ReaderManagerServiceImpl.ReaderNextgen result = new ReaderManagerServiceImpl.ReaderNextgen();
        result.setId(reader.getId());
        result.setOrientation(getOrientation(reader.getOrientation()));
        result.setType(getReaderType(reader.getType()));
        return result;
    }

    public static List<ReaderManagerService.Reader> fromReaders(List<Reader> readers) {
        List<ReaderManagerService.Reader> result = new ArrayList<>();
        for (Reader reader : readers) {
            result.add(fromReader(reader));
        }
        return result;
    }

    // 0 = PDF, 1 = magazine, 2 = reflow
    public static int getReaderType(String typeString) {
        // Any enum value other than the three checked falls through to 0, so an unlisted reader
        // type gets the same code as ReaderTypePdf.
        int type = 0;
        Constants.ReaderType readerType = Constants.ReaderType.getReaderType(typeString);
        if (readerType.equals(Constants.ReaderType.ReaderTypeReflowNextgen)) {
            type = 2;
        } else if (readerType.equals(Constants.ReaderType.ReaderTypePdf)) {
            type = 0;
        } else if (readerType.equals(Constants.ReaderType.ReaderTypeMag)) {
            type = 1;
        }
        return type;
    }

    public static List<Constants.ReaderType> getReaderTypes(int typeInteger) {
        // Any other code yields an empty list, which makes getReadersByTypes ignore that code.
        List<Constants.ReaderType> result = new ArrayList<>();
        if (typeInteger == 2) {
            result.add(Constants.ReaderType.ReaderTypeReflowNextgen);
        } else if (typeInteger == 0) {
            result.add(Constants.ReaderType.ReaderTypePdf);
        } else if (typeInteger == 1) {
            result.add(Constants.ReaderType.ReaderTypeMag);
        }
        return result;
    }

    private static int getOrientation(String orientationString) {
        int orientation;
        // Unknown strings fall back to 3, the same code as "HV"; a null string throws
        // NullPointerException, because a switch on a String calls hashCode.
        switch (orientationString) {
            case "HV":
                orientation = 3;
                break;
            case "H":
                orientation = 2;
                break;
            case "V":
                orientation = 1;
                break;
            default:
                orientation = 3;
                break;
        }
        return orientation;
    }

    static boolean isInReflow(ReaderActivity container) {
        // Precondition: the container has a current reader.
        String currentReaderType = container.getCurrentReader().getType();
        return getReaderType(currentReaderType) == 2;
    }

    @NonNull
    static String getEngineReaderID(ReaderView engine) {
        return engine.getReaderId();
    }
}
