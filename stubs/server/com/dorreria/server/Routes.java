// Part of the API server stand-in: registers every group of endpoints.
package com.dorreria.server;

final class Routes {
    static void register(MallServer server) {
        CommonRoutes.register(server);
        CatalogRoutes.register(server);
        MemberRoutes.register(server);
        EstateRoutes.register(server);
    }
}
