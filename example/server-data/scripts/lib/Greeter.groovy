package lib

class Greeter {
    String greet(String name) {
        "Hello, " + name + "!"
    }
}
