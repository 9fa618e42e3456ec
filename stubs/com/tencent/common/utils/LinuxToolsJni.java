/*
 * Stand-in for the browser host's LinuxToolsJni: chmod with an octal mode string, done with java.nio.
 */
package com.tencent.common.utils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

public class LinuxToolsJni {
    /** Returns 0 on success, -1 on failure. */
    public int Chmod(String path, String mode) {
        try {
            int bits = Integer.parseInt(mode, 8);
            PosixFilePermission[] all = PosixFilePermission.values(); // OWNER_READ .. OTHERS_EXECUTE
            Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
            for (int i = 0; i < 9; i++) {
                if ((bits & (0400 >> i)) != 0)
                    perms.add(all[i]);
            }
            Files.setPosixFilePermissions(Paths.get(path), perms);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
