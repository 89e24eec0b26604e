package shop.tools

class PrintElement {
    def run(api, elementId) {
        def element = api.getElement(elementId)
        println "${element.type} ${element.name} in ${element.packageFullname.displayText}"
    }
}
