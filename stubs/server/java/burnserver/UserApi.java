package burnserver;

class UserApi {
    UserApi(BurnServer s) {
    }
}
