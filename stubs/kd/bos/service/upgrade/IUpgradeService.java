package kd.bos.service.upgrade;

/**
 * Stand-in for the platform: an upgrade service whose hooks the upgrade tool calls before and
 * after it runs a version's SQL file. A hook that a service does not override succeeds.
 */
public interface IUpgradeService {

    default UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
        String sqlFileName) {
        return new UpgradeResult();
    }

    default UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey,
        String sqlFileName) {
        return new UpgradeResult();
    }
}
