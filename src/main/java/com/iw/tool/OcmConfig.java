/*
 * Shared constants for the OCM service names, default ports, settings.ini section and key names,
 * Tomcat ports, and batch and process file names. When the class loads, a static block creates a
 * per-user folder under APPDATA. If that folder has no settings.ini yet, the block copies the one
 * from the working directory into it. getIniData reads one value from the settings.ini in the
 * working directory, not from the copy.
 */
package com.iw.tool;

import com.peldara.iw.LazyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.ini4j.Ini;
import org.ini4j.Profile;

public final class OcmConfig {

    // OCM 服务名称标记
    public final static String OCM_SERVICE_TOKEN = "OnCell Central Manager service";
    /**
     * Joined with "&&" after OCM_SERVICE_TOKEN, each token forms a search string for
     * MonitorService.isServiceRunning(). For example, the database token gives "OnCell Central
     * Manager service&&(Database)".
     */
    public final static String DB_SERVICE_NAME_TOKEN = "(Database)";
    public final static String WEB_SERVICE_NAME_TOKEN = "(Web Server)";

    // OCM 相关默认参数
    public final static int DEFAULT_WEB_STATUS_PORT = 63206;
    /**
     * MonitorService falls back to these when settings.ini lacks web_status_port or
     * db_status_port.
     */
    public final static int DEFAULT_DB_STATUS_PORT = 63207;
    public final static int DEFAULT_SERVER_CMD_PORT = 63210;
    public final static int DEFAULT_DB_PORT = 1527;
    public final static String DEFAULT_LOCAL_IP = "127.0.0.1";
    public final static String DEFAULT_RESTART_FLAG = "-1";

    public final static String INI_LOG_SECTION = "LOG";
    public final static String INI_LOG_FILE_COUNT_STR = "log_file_count";
    public final static String INI_LOG_FILE_SIZE_STR = "log_file_size_Mbyte";
    public final static String INI_LOG_CONTENT_LEVEL = "log_level";
    /**
     * getIniData and MonitorService read this file name from the working directory, and the static
     * block also copies the file to INI_FILE_PATH.
     */
    public final static String INI_FILE_NAME_STR = "settings.ini";
    public final static String INI_SERVER_SECTION_STR = "SERVER";
    public final static String INI_OCM_VERSION_STR = "version";
    public final static String INI_RESTART_FLAG_STR = "restart_flag";
    public final static String INI_WEB_STATUS_PORT_STR = "web_status_port";
    public final static String INI_DB_STATUS_PORT_STR = "db_status_port";
    public final static String INI_SERVER_CMD_PORT_STR = "server_cmd_port";
    public final static String INI_SERVER_IP_ONCELL_STR = "server_ip_oncell";
    public final static String INI_NI_MAC_ONCELL_STR = "net_interface_oncell";
    public final static String INI_SERVER_IP_USR_STR = "server_ip_user";
    public final static String INI_NI_MAC_USR_STR = "net_interface_user";
    public final static String INI_SERVER_WAIT_START_TIME = "server_wait_start_time";

    // Tomcat server config file
    public final static String TOMCAT_SERVER_CONFIG_FILE = "server.xml";
    public final static int TOMCAT_RESTART_PORT = 8005;
    public final static int TOMCAT_WEB_SERVER_PORT = 8080;
    public final static int TOMCAT_WEB_REDIRECT_PORT = 8443;
    public final static int TOMCAT_WEB_AJP_PORT = 8009;

    // 服务启动/关闭文件
    public final static String SH_STOP_ALL_SERVICE = "StopService-NT.bat";
    public final static String SH_STOP_DB_SERVICE = "StopServiceDB-NT.bat";
    public final static String SH_STOP_WEB_SERVICE = "StopServiceWEB-NT.bat";
    public final static String SH_START_ALL_SERVICE = "StartService-NT.bat";
    public final static String SH_START_DB_SERVICE = "StartDbService-NT.bat";
    public final static String SH_START_WEB_SERVICE = "StartService-NT.bat";

    // 關閉和開啟web的bat文件
    public final static String SH_SHUTDOWN_WEB_SERVER = "StopServer.bat";
    public final static String SH_UP_WEB_SERVER = "StartServer.bat";

    // tomcat server process name in Windows platform
    public final static String PROC_TOMCAT_X86 = "central_tomcat.exe";
    public final static String PROC_TOMCAT_X64 = "central_tomcat_x64.exe";

    // OCM database service process name in Windows platform
    public final static String PROC_DB_X86 = "central_service.exe";
    public final static String PROC_DB_X64 = "central_service_x64.exe";

    /**
     * Built once from the APPDATA environment variable when the class loads. INI_FILE_PATH mixes
     * backslashes and a forward slash as separators, and Windows accepts both.
     */
    public final static String TEMP_FILE_PATH = System.getenv("APPDATA") + "\\moxa\\OCM";
    public final static String INI_FILE_PATH = TEMP_FILE_PATH + "/" + INI_FILE_NAME_STR;
    static {
        // A failed mkdirs is only logged; the isDirectory() test below then skips the copy.
        File tmp_filePath = new File(OcmConfig.TEMP_FILE_PATH);
        if (!tmp_filePath.exists()) {
            if (!tmp_filePath.mkdirs()) {
                LazyLog.warning("[APP][OCM]", "Can not create dir:" + OcmConfig.TEMP_FILE_PATH);
            }
        }

        File ini_file_path = new File(OcmConfig.INI_FILE_PATH);
        // The copy happens only when the per-user file is missing, so an existing per-user
        // settings.ini is never overwritten.
        if ((!ini_file_path.exists()) && (tmp_filePath.isDirectory())) {
            File currentPath = new File(".");
            File file_system = null;
            try {
                file_system = new File(currentPath.getCanonicalPath() + "/" + INI_FILE_NAME_STR);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            if (file_system.exists()) {
                try {

                    // A failed copy is printed, and class loading goes on without the per-user
                    // file.
                    Files.copy(file_system.toPath(), ini_file_path.toPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    public static final String EXE_KILL_PROC = "central_cleanup.exe";

    /**
     * Loads the settings.ini in the working directory on every call. Returns "" when the file
     * cannot be read or the section is missing, because the null section causes an exception that
     * is caught. Returns null when the section exists but has no such item.
     */
    static public String getIniData(String section, String item) {

        String intStr = "";
        Ini ini;

        try {
            ini = new Ini();

            File path;
            path = new File(".");

            File file = new File(path.getCanonicalPath() + "/" + INI_FILE_NAME_STR);

            try (FileInputStream fis = new FileInputStream(file)) {
                ini.load(fis);
            }

            Profile.Section sec = ini.get(section);
            intStr = sec.get(item);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return intStr;
    }

}
