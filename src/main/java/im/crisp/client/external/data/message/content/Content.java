package im.crisp.client.external.data.message.content;

/**
 * The content of a message: text, file, animation, audio, picker, field or carousel.
 */
public abstract class Content {
}
