package kd.bos.service.upgrade;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the platform's upgrade tool, the host's part and no more. Arguments: a SQL file,
 * then the class names of the upgrade services. It creates each service, calls every
 * beforeExecuteSqlWithResult, runs the SQL file, calls every afterExecuteSqlWithResult, and prints
 * each result. Tasks that a service leaves on a pool finish before the JVM exits.
 */
public final class UpgradeRunner {

    private UpgradeRunner() {
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        String sqlFile = args[0];
        String ver = new File(sqlFile).getName();
        List<IUpgradeService> services = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            services.add((IUpgradeService) Class.forName(args[i]).getDeclaredConstructor().newInstance());
        }
        for (IUpgradeService service : services) {
            print("before", service, service.beforeExecuteSqlWithResult(ver, "1", "fi", sqlFile));
        }
        DB.execute(DBRoute.of("fi"), "RUNSCRIPT FROM ?", new Object[] {sqlFile});
        System.out.println("ran " + sqlFile);
        for (IUpgradeService service : services) {
            print("after", service, service.afterExecuteSqlWithResult(ver, "1", "fi", sqlFile));
        }
    }

    private static void print(String hook, IUpgradeService service, UpgradeResult result) {
        System.out.println(hook + " " + service.getClass().getSimpleName() + ": success="
            + result.isSuccess() + ", errorInfo=" + result.getErrorInfo());
    }
}
