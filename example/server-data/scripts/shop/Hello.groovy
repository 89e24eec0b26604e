package shop

class Hello {
    def run(api) {
        println new lib.Greeter().greet("world")
    }
}
