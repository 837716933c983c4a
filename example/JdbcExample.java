import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * Connects through the driver with example/jdbcConfig.xml, which names the in-memory H2 database
 * "demo", then creates a table, updates it with parameters and queries it. Run from the project
 * folder (see the README).
 */
public class JdbcExample {
	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		p.setProperty("config", "example/jdbcConfig.xml");
		try (Connection con = DriverManager.getConnection("jdbc:ralbetix:local://", p)) {
			Statement st = con.createStatement();
			st.executeUpdate("create table city(id int primary key, name varchar(40), people int)");
			PreparedStatement ins = con.prepareStatement("insert into city values(?, ?, ?)");
			String[] names = { "Lyon", "Porto", "Graz" };
			for (int i = 0; i < names.length; i++) {
				ins.setInt(1, i + 1);
				ins.setString(2, names[i]);
				ins.setInt(3, 100000 * (i + 2));
				System.out.println("inserted: " + ins.executeUpdate());
			}
			PreparedStatement up = con.prepareStatement("update city set people=people+? where name=?");
			up.setInt(1, 5);
			up.setString(2, "Porto");
			System.out.println("updated: " + up.executeUpdate());
			ResultSet rs = st.executeQuery("$(demo)select id, name, people from city order by id");
			System.out.println(rs.getMetaData().getColumnLabel(2) + " / " + rs.getMetaData().getColumnLabel(3));
			while (rs.next()) {
				System.out.println(rs.getInt("ID") + " " + rs.getString("NAME") + " " + rs.getInt(3));
			}
		}
	}
}
