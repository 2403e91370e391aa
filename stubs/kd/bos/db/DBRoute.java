package kd.bos.db;

/**
 * Stand-in for the platform: names the database a statement goes to. Every route of the stand-in
 * leads to the one H2 database that {@link DB} opens, so a route carries nothing.
 */
public class DBRoute {

    public static final DBRoute basedata = of("basedata");

    private DBRoute() {
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
